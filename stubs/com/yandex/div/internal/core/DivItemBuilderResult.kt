// Stand-in for the renderer's built item: the div it was built from.
package com.yandex.div.internal.core

import x8.y0_2

class DivItemBuilderResult(val div: y0_2)
