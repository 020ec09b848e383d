/*
 * Table-of-contents entry type that NCXHandler fills; it adds nothing to TOCItem.
 */
package com.quavivex.bookformats.ceb.ocfparse.ncx;

import com.quavivex.bookformats.TOCItem;

public class NavPoint extends TOCItem{
}
