/*
 * Checks the main screen's first state and the picture thumbnails, each test bringing MainActivity
 * up through Sample.start on an empty device. The first test looks at the storage folders the
 * start must leave behind, the version label, the company group and two image buttons. The second
 * writes pictures of set sizes and decodes what Imagen.ThumbJpeg returns.
 */
package com.brideria.newges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.global.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import pkg.brideria.util.Imagen;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnEmptyStorageWithNoCompany() {
        MainActivity xMain = Sample.start();

        // Every storage folder in Global must exist as a directory once the activity is up. The
        // path is the failure message, so a miss names the folder.
        for (String sPath : new String[]{Global.sPathACT, Global.sPathBCK, Global.sPathBDT, Global.sPathCFG, Global.sPathREC,
                Global.sPathENV, Global.sPathSEG, Global.sPathIMG, Global.sPathTHU})
            assertTrue(sPath, new File(sPath).isDirectory());
        assertEquals("371", ((TextView) xMain.findViewById(R.id.MainLblVER)).getText().toString());
        // With no company yet the group has no buttons, and the two image buttons below stay
        // disabled.
        assertEquals(0, ((RadioGroup) xMain.findViewById(R.id.MainGrpEMP)).getChildCount());
        assertFalse(xMain.findViewById(R.id.MainImgPED).isEnabled());
        assertFalse(xMain.findViewById(R.id.MainImgCON).isEnabled());
    }

    /** Thumbnails keep the picture's shape, also for pictures smaller than the thumbnail. */
    @Test
    public void thumbnailsOfSmallAndOddPictures() throws Exception {
        Sample.start();
        File xImg = new File(Global.sPathIMG + "A0001.jpg");
        // Each row holds the source width and height, then the expected thumbnail width and height
        // for a limit of 50. 40x30 grows to 50x37 (37.5 with the fraction dropped), and 120x80
        // shrinks to 50x33 (33.3).
        for (int[] viSize : new int[][]{{40, 30, 50, 37}, {120, 80, 50, 33}}) {
            // The same file is overwritten for each size, so each thumbnail comes from that row's
            // picture only.
            try (FileOutputStream xOut = new FileOutputStream(xImg)) {
                Bitmap.createBitmap(viSize[0], viSize[1], Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, xOut);
            }
            byte[] vbThu = Imagen.ThumbJpeg(xImg, 50);
            Bitmap xThu = BitmapFactory.decodeByteArray(vbThu, 0, vbThu.length);
            // Width and height are compared as one string, so a failure shows both.
            assertEquals(viSize[2] + "x" + viSize[3], xThu.getWidth() + "x" + xThu.getHeight());
        }
    }
}
