// Stand-in for the document viewer module com.seapeak.docviewer (no registry serves it):
// what DocFragment is asked to show, a local file path and its kind.
package com.seapeak.docviewer

data class DocumentArgs(val path: String, val type: DocType)
