/*
 * Static checks for EditText fields. Each reads the trimmed text, clears any earlier error, and
 * marks a failure with setError. It returns true only when the field passes. The email and phone
 * checks go through isValid, which applies a regular expression and, for required fields, the
 * 1-to-20-character rule of isTextWithinRange. The numeric checks mostly limit digit count; only
 * revenue and day counts are parsed to ints. The date check compares against the current time.
 */
package com.cybelix.venkatesanr.banyan;

import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Pattern;

public class RulesEngine {

	// Note: This regular expression is limited to ASCII formats and, therefore,
	// addresses including special or international characters will not validate.
	private static final String EMAIL_REGEX = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";

	/**
	 * Example of a match: "123-456-7890123", that is three digits, three digits, seven digits,
	 * with dashes between.
	 */
	private static final String PHONE_REGEX = "\\d{3}-\\d{3}-\\d{7}";

	private static final String EMAIL_MSG = "Invalid email";
	private static final String PHONE_MSG = "Invalid Phone #";
    private static final String REQUIRED_MSG = "Required";
    private static final String VERYLONGSTRING_MSG = "More than 20 characters not allowed";
    private static final String NUMBER_OUTOFRANGE = "Number should be between 1 and 1000000000";
    private static final String EFFORTS_OUTOFRANGE = "Estimated efforts should be between 1 and 1000000000";
    private static final String REVENUE_OUTOFRANGE = "Estimated revenue should be between 1 and 1000000000";
	private static final String NUM_DAYS_ASSIGNED_OUTOFRANGE = "# Days should be greater than 0 and less than 365 days";
	private static final String PERCENT_OUTOFRANGE = "Should be between 0 and 99 %";
    private static final String START_YEAR_OUTOFRANGE = "Start Date should be between today and two years from today";

	public static boolean isEmailAddress(EditText editText, boolean required) {
		return isValid(editText, EMAIL_REGEX, EMAIL_MSG, required);
	}
	
	/**
	 * Parses the text as MM/dd/yy. It is valid only when the date is not before the current moment
	 * and is before the same moment two years ahead. Unparsable text makes parse throw, and the
	 * method returns false with no error message set.
	 */
	public static boolean isDateWithinRange(EditText editText)
    {
        boolean valid = false;
        Calendar modifiedPlannedStartDate  =  Calendar.getInstance();
        Calendar modifiedendday  =  Calendar.getInstance();
        modifiedendday.add(Calendar.YEAR, 2);

        SimpleDateFormat dateFormatterforplannedstartdt= new SimpleDateFormat("MM/dd/yy");
        Calendar today  =  Calendar.getInstance();

        try
        {
            modifiedPlannedStartDate.setTime(dateFormatterforplannedstartdt.parse(editText.getText().toString()));

            if (modifiedendday.after(modifiedPlannedStartDate))
            {
                if (modifiedPlannedStartDate.before(today))
                {
                    editText.setError(START_YEAR_OUTOFRANGE);
                }
                else
                {
                    valid = true;
                }
            }
            else
            {
                if (modifiedendday.before(modifiedPlannedStartDate))
                {
                    editText.setError(START_YEAR_OUTOFRANGE);
                }
            }
        }
        catch (Exception e)
        {
            valid = false;
        }
        return valid;
    }
	
	public static boolean isPhoneNumber(EditText editText, boolean required) {
		return isValid(editText, PHONE_REGEX, PHONE_MSG, required);
	}

	// Returns true if the field passes the required check and its trimmed text matches the regex;
	// an empty field that is not required passes
	public static boolean isValid(EditText editText, String regex,
			String errMsg, boolean required) {

		boolean valid = false;
		String text = editText.getText().toString().trim();
		editText.setError(null);

		// A required field must also be 1 to 20 characters after trimming. A required 25-character
		// email therefore fails with the length message before the regex is tried.
		if (required && !isTextWithinRange(editText))
		{
			valid = false;
		}
        else
		{
			// Pattern.matches needs the whole trimmed text to match, not just a part of it.
			if (text.length() > 0 && !Pattern.matches(regex, text))
			{
				editText.setError(errMsg); valid = false;
			}
            else
            {
                valid = true;
            }
		}

		return valid;
	}

    public static boolean isRevenueWithinRange(EditText editText)
    {
        boolean valid = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);

        if (text.length() == 0)
        {
            editText.setError(REQUIRED_MSG);
        }
        else
        {
            // Allowing at most nine characters keeps the Integer parse below from overflowing an
            // int. Text that is not an integer makes it throw NumberFormatException, which is not
            // caught here.
            if (text.length() > 9) {
                editText.setError(REVENUE_OUTOFRANGE);
            }
			else
            {
                int ntxt = new Integer(text);
                // Example: "0" fails and "1500" passes.
                if (ntxt > 1000000000 || ntxt == 0)
                {
                    editText.setError(REVENUE_OUTOFRANGE);
                }
				else
                {
                    valid = true;
                }
            }
        }
        return valid;
    }


	public static boolean isNumDaysWithinRange(EditText editText)
	{
		boolean valid = false;
		String text = editText.getText().toString().trim();
		editText.setError(null);

		if (text.length() == 0)
		{
			editText.setError(REQUIRED_MSG);
		}
		else
		{
			if (text.length() > 9) {
				editText.setError(REVENUE_OUTOFRANGE);
			}
			else
			{
				// Same shape as the revenue check but limited to 1 to 365. For example, "365"
				// passes and "366" fails.
				int ntxt = new Integer(text);
				if (ntxt > 365 || ntxt == 0)
				{
					editText.setError(NUM_DAYS_ASSIGNED_OUTOFRANGE);
				}
				else
				{
					valid = true;
				}
			}
		}
		return valid;
	}

    /**
     * Only emptiness and length are checked; the text is never parsed, so any value up to nine
     * characters passes.
     */
    public static boolean isEffortsWithinRange(EditText editText)
    {
        boolean valid = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);

        if (text.length() == 0)
        {
            editText.setError(REQUIRED_MSG);
        }
        else
        {
            if (text.length() > 9) {
                editText.setError(EFFORTS_OUTOFRANGE);
            }
			else
            {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Same rules as the efforts check, with only the message text differing.
     */
    public static boolean isNumberWithinRange(EditText editText)
    {
        boolean valid = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);

        if (text.length() == 0)
        {
            editText.setError(REQUIRED_MSG);
        }
        else
        {
            if (text.length() > 9) {
                editText.setError(NUMBER_OUTOFRANGE);
            }
			else
            {
                valid = true;
            }
        }
        return valid;
    }


	public static boolean isPercentageWithinRange(EditText editText)
	{
		boolean valid = false;
		String text = editText.getText().toString().trim();
		editText.setError(null);

		if (text.length() == 0)
		{
			editText.setError(REQUIRED_MSG);
		}
		else
		{
			// Two characters at most: "99" passes, "100" fails. The value itself is not parsed.
			if (text.length() > 2) {
				editText.setError(PERCENT_OUTOFRANGE);
			}
			else
			{
				valid = true;
			}
		}
		return valid;
	}
	
	/**
	 * Requires 1 to 20 characters after trimming. For example, "   " fails as Required, and a
	 * 21-character name fails as too long.
	 */
	public static boolean isTextWithinRange(EditText editText)
    {
        boolean valid = false;
        String text = editText.getText().toString().trim();
        editText.setError(null);
        
        if (text.length() == 0) 
        {
            editText.setError(REQUIRED_MSG);            
        }
        else
        {
	        if (text.length() > 20) 
	        {
	            editText.setError(VERYLONGSTRING_MSG);
	        }
	        else
	        {
	        	valid = true;
	        }
        }
        return valid;
    }
}
