package de.zenvidex.oscar.ui;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.util.StringTokenizer;

import javax.swing.JTextField;

/**
 * With this special Exit-Validator you can check that a TextField-input
 * is a valid date
 */
public class DateValidator extends ExitValidator
{
    private String initStr;

    /**
     * This initializes the DateValidator with the valid string of a Date
     */
    public DateValidator(String initString)
    {
        initStr = initString;
    }

    /**
     * Is the faithful validator for our application.
     * If you give wrong inputs, you will have an error-screen and
     * the last valid date
     */
    public void validate(JTextField tf)
    {
        boolean correct = false;
        String content = tf.getText();
        // Get the Date-String and tokenize it (straight the right one)
        StringTokenizer st = new StringTokenizer(content, ".");
        if ((st.countTokens() == 3))
        {
            correct = true;
            int day, month, year;
            String dayStr, monthStr, yearStr;
            //Get the Date, month and day from the String
            dayStr = st.nextToken();
            monthStr = st.nextToken();
            yearStr = st.nextToken();

            try
            {
                day = Integer.parseInt(dayStr);
                month = Integer.parseInt(monthStr);
                year = Integer.parseInt(yearStr);
            }
            catch(Exception ex)
            {
                correct = false;
                day = 1;
                month = 1;
                year = 2000;
            }

            if(day < 1 || day > 31) correct = false;
            if(month < 1 || month > 12) correct = false;
            if(year < 2000 || year > 2100) correct = false;
            switch(month) //Test, whetere the day is valid in this month
            {
                case 2:
                    if(day > 29) correct = false;
                    break;
                case 4: case 6: case 9: case 11:
                    if(day > 30) correct = false;
                    break;
            }
        }
        else if(st.countTokens() == 0 && content.trim().length() == 0)
        {  //The Date is empty
            correct = true;
            tf.setText("");
        }
        else
        {
            correct = false;
        }

        if (!correct) //Something was wrong, set the current value
        {
            String date = tf.getText();
            tf.setText(initStr);
            tf.requestFocus();
            new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(), "'" +  date + "' is not a valid date");
        }
    }

    /**
     * This works together with the Swing-Vorgaben.
     * When the user tabs out of the field, the validation takes place.
     */
    public void focusLost(FocusEvent e)
    {
        validate((JTextField)e.getSource());
    }

    /**
     * This works together with the Swing-Vorgaben.
     * When the user presses <RETURN>, the validation takes place .
     */
    public void actionPerformed(ActionEvent e)
    {
        validate((JTextField)e.getSource());
    }
}
