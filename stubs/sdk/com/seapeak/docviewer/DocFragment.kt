// Stand-in for the document viewer module com.seapeak.docviewer (no registry serves it).
// The real fragment renders Word/Excel/PPT/PDF pages; this one shows a TXT file's text and,
// for the other kinds, a plain page naming the file and its kind.
package com.seapeak.docviewer

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import java.io.File

class DocFragment() : Fragment() {

    constructor(args: DocumentArgs) : this() {
        arguments = Bundle().apply {
            putString(ARG_PATH, args.path)
            putString(ARG_TYPE, args.type.name)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val path = arguments?.getString(ARG_PATH).orEmpty()
        val type = arguments?.getString(ARG_TYPE)?.let { DocType.valueOf(it) } ?: DocType.TXT
        val file = File(path)
        val pad = (16 * resources.displayMetrics.density).toInt()
        val text = TextView(requireContext()).apply {
            setPadding(pad, pad, pad, pad)
            setTextIsSelectable(true)
        }
        if (type == DocType.TXT && file.isFile) {
            text.text = file.readText()
        } else {
            text.gravity = Gravity.CENTER
            text.text = "${file.name}\n\n$type (${file.length()} bytes)"
        }
        return ScrollView(requireContext()).apply { addView(text) }
    }

    private companion object {
        const val ARG_PATH = "doc_path"
        const val ARG_TYPE = "doc_type"
    }
}
