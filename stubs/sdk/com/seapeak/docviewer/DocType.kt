// Stand-in for the document viewer module com.seapeak.docviewer (no registry serves it):
// the document kinds the app asks it to show.
package com.seapeak.docviewer

enum class DocType { PDF, WORD, PPT, EXCEL, TXT }
