/*
 * Drives the SetValue dialog by calling actionPerformed directly, with the OK button, the text
 * field or Cancel as the source. It checks that OK parses the field, that non-numeric text gives 0
 * and rewrites the field to "0", and that Cancel leaves OK false.
 */
package welledex;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import org.junit.jupiter.api.Test;

// needs a display: run under xvfb-run
class SetValueTest {
    static void press(SetValue sv, Object source) {
	sv.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
    }

    @Test
    void okTakesTheNumberLettersGiveZeroCancelLeavesOkFalse() {
	Frame f = new Frame();
	SetValue sv = new SetValue(f, "item", "5");
	sv.text.setText("42");
	press(sv, sv.OKB);
	assertTrue(sv.OK);
	assertEquals(42, sv.newvalue);

	sv = new SetValue(f, "item", "5");
	sv.text.setText("abc");
	press(sv, sv.text);
	assertEquals(0, sv.newvalue);
	assertEquals("0", sv.text.getText());
	press(sv, sv.CancelB);
	assertFalse(sv.OK);
	f.dispose();
    }
}
