/*
 * A modal dialog that asks for an integer. After it closes, the caller reads newvalue and OK,
 * which is true only when the OK button was pressed.
 */
package welledex;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class SetValue extends Dialog implements ActionListener {
    public TextField text;
    public Button OKB, CancelB;
    public int newvalue = 0;
    public boolean OK=false;
    private int oldvalue;
    String whatt;

    public  SetValue(Frame f, String whatt, String oldvaluetext) {
	super(f,"Enter New Value", true);
	setSize(300,100);
	this.whatt = whatt;
	// oldvaluetext must parse as an int, or the constructor throws NumberFormatException.
	oldvalue = Integer.parseInt(oldvaluetext);
	setLayout(new GridLayout(0,1));
	Panel p = new Panel();
	p.add(new Label("Enter new value for "+whatt));
	text = new TextField(oldvaluetext.length()+2);
	text.setText(oldvaluetext);
	p.add(text);
	text.addActionListener(this);
	add(p);

	p = new Panel();
	OKB = new Button("OK");
	p.add(OKB);
	OKB.addActionListener(this);
	CancelB = new Button("Cancel");
	p.add(CancelB);
	CancelB.addActionListener(this);
	add(p);
    }

    /**
     * Returns 0 for text that does not parse, so pressing Enter in the field replaces invalid text
     * with 0, and OK then accepts 0.
     */
    private int cvd(String s) {
	int i=0;
	try {
	    i = Integer.parseInt(s);
	}
	catch (Exception e) {}
	return i;
    }

    public void actionPerformed(ActionEvent e) {
	if (e.getSource()==text) {
	    newvalue = cvd(text.getText());
	    text.setText(Integer.toString(newvalue));
	}
	else if (e.getSource()==OKB) {
	    newvalue = cvd(text.getText());
	    OK = true;
	    dispose();
	}
	else if (e.getSource()==CancelB) {
	    OK = false;
	    dispose();
	}
    }
    
}
