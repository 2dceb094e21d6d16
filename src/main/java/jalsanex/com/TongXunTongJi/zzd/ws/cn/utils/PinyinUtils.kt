/*
 * Maps text to Latin letters for index and search use through pinyin4j. getFirstLetter yields one
 * uppercase letter or "#", and getPinyin yields a lowercase full spelling without tones. Both take
 * only the first reading that pinyin4j lists for a character.
 */
package jalsanex.com.TongXunTongJi.zzd.ws.cn.utils

import net.sourceforge.pinyin4j.PinyinHelper

/**
 * 拼音工具类
 * 实现基本的汉字转拼音
 */
object PinyinUtils {

    /**
     * 获取汉字字符串的首字母
     */
    fun getFirstLetter(text: String): String {
        if (text.isEmpty()) return "#"
        
        val char = text[0]
        if (char in 'a'..'z' || char in 'A'..'Z') {
            return char.toString().uppercase()
        }
        
        // 尝试从拼音表获取
        try {
            val pinyinArray = PinyinHelper.toHanyuPinyinStringArray(char)
            if (pinyinArray != null && pinyinArray.isNotEmpty()) {
                // "张" gives the array starting "zhang1", so the result is "Z"; digits, symbols and
                // empty arrays fall through to "#".
                return pinyinArray[0][0].toString().uppercase()
            }
        } catch (e: Exception) {
            // 查找失败，返回默认值
        }
        
        return "#"
    }

    /**
     * 获取用于搜索的拼音字符串（全拼）
     */
    fun getPinyin(text: String): String {
        val sb = StringBuilder()
        for (char in text) {
            if (char in 'a'..'z' || char in 'A'..'Z' || char in '0'..'9') {
                sb.append(char)
            } else {
                try {
                    val pinyinArray = PinyinHelper.toHanyuPinyinStringArray(char)
                    if (pinyinArray != null && pinyinArray.isNotEmpty()) {
                        // 移除声调
                        val pinyin = pinyinArray[0].replace("\\d".toRegex(), "")
                        sb.append(pinyin)
                    } else {
                        sb.append(char)
                    }
                } catch (e: Exception) {
                    sb.append(char)
                }
            }
        }
        return sb.toString().lowercase()
    }
}
