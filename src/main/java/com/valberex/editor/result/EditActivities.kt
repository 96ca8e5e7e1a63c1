package com.valberex.editor.result

/** The other AI effect entries of PhotoSelectActivity open the same page as EditActivityG. */
typealias EditActivityC = EditActivityG
typealias EditActivityF = EditActivityG
typealias EditActivityH = EditActivityG
