package com.brideria.newges;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.RadioGroup;
import android.widget.TextView;

import com.brideria.Sample;
import com.brideria.global.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnEmptyStorageWithNoCompany() {
        MainActivity xMain = Sample.start();

        for (String sPath : new String[]{Global.sPathACT, Global.sPathBCK, Global.sPathBDT, Global.sPathCFG, Global.sPathREC,
                Global.sPathENV, Global.sPathSEG, Global.sPathIMG, Global.sPathTHU})
            assertTrue(sPath, new File(sPath).isDirectory());
        assertEquals("371", ((TextView) xMain.findViewById(R.id.MainLblVER)).getText().toString());
        assertEquals(0, ((RadioGroup) xMain.findViewById(R.id.MainGrpEMP)).getChildCount());
        assertFalse(xMain.findViewById(R.id.MainImgPED).isEnabled());
        assertFalse(xMain.findViewById(R.id.MainImgCON).isEnabled());
    }
}
