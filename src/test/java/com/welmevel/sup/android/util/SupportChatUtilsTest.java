/*
 * Checks how SupportChatUtils turns JSON strings into support-chat data. Custom issue fields
 * become type/value string pairs, with defaults for absent or null keys, and params become nested
 * maps with null members dropped. Malformed JSON gives empty maps rather than exceptions.
 */
package com.welmevel.sup.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.welmevel.sup.android.SupLogger;
import com.welmevel.sup.android.SupUtils;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportChatUtilsTest {

    private final SupportChatUtils utils = new SupportChatUtils(new SupLogger(), new SupUtils());

    @Test
    public void customIssueFieldsTakeDefaultsAndTheBetaFlag() {
        Map<String, String[]> fields = utils.buildCustomIssueFieldsFromJsonString(
                "{\"betaLevel\":\"Beta\",\"userID\":7,\"username\":null}");

        assertArrayEquals(new String[]{"b", "true"}, fields.get("beta"));
        // The key "userID" is looked up as lowercase "userid". The absent gameid still appears as
        // number -1, and a null username becomes "not-specified".
        assertArrayEquals(new String[]{"n", "7"}, fields.get("userid"));
        assertArrayEquals(new String[]{"n", "-1"}, fields.get("gameid"));
        assertArrayEquals(new String[]{"sl", "not-specified"}, fields.get("username"));
        // The match is case-sensitive: lowercase "beta" gives false.
        assertArrayEquals(new String[]{"b", "false"},
                utils.buildCustomIssueFieldsFromJsonString("{\"betaLevel\":\"beta\"}").get("beta"));
    }

    @Test
    public void paramsTurnNestedFieldsIntoMapsAndLeaveNullsOut() {
        Map<String, Object> field = new HashMap<>();
        field.put("type", "n");
        field.put("value", 3);
        Map<String, Object> expected = new HashMap<>();
        expected.put("level", field);

        // Both the null "note" inside "level" and the top-level null "gone" are left out.
        assertEquals(expected, utils.buildHelpShiftParams("{\"level\":{\"type\":\"n\",\"value\":3,\"note\":null},\"gone\":null}"));
    }

    @Test
    public void badJsonGivesEmptyResults() {
        assertTrue(utils.buildCustomIssueFieldsFromJsonString("{\"userID\":").isEmpty());
        assertTrue(utils.buildHelpShiftParams("not json").isEmpty());
    }
}
