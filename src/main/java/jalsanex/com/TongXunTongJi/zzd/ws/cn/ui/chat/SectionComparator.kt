package jalsanex.com.TongXunTongJi.zzd.ws.cn.ui.chat

// Orders section keys with "#" first
val SectionComparator: (String, String) -> Int = { a, b ->
    when {
        a == b -> 0
        // "#" sorts before every other key. Other keys compare by String.compareTo.
        a == "#" -> -1
        b == "#" -> 1
        else -> a.compareTo(b)
    }
}
