package com.quavivex.bookformats.ceb.ocfparse.smil;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SMILlParserTest {

    @Test
    public void parsesLayoutRegionsAndSeqOfAComicPage() throws Exception {
        String xml = "<?xml version=\"1.0\"?><!DOCTYPE smil SYSTEM \"http://example.invalid/smil.dtd\">"
                + "<smil><head><layout><root-layout width=\"600\" height=\"800\" background-color=\"RGB(0,0,255)\"/>"
                + "<region id=\"r1\" left=\"10\" top=\"20\" width=\"300\" height=\"400\" z-index=\"2\"/></layout></head>"
                + "<body><seq region=\"r1\"><img src=\"p1.jpg\" region=\"r1\"/><audio src=\"a.mp3\"/></seq></body></smil>";
        Smil smil = new SMILlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
        SMILRegionElement region = smil.getRegion("r1");
        assertEquals(10, region.left);
        assertEquals(2, region.zIndex);
        assertEquals(0xff0000ff, smil.layout.rootLayoutElement.bockgroudColor);
        assertEquals("p1.jpg", smil.body.seqList.get(0).imgList.get(0).src);
        assertEquals("a.mp3", smil.body.seqList.get(0).audioList.get(0).src);
    }
}
