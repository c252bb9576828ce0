// Stand-in for the image picker's picked image (com.esafirm.imagepicker): the path of its file.
package com.esafirm.imagepicker.model

data class Image(val path: String)
