package com.peltarix.welnelio.composeapp

/** In-memory editor row for a link: its [name] and [url]. */
private data class EditableLink(val name: String = "", val url: String = "")
