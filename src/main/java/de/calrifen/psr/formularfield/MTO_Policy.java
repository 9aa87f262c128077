/*
 * Models a password policy stored in the Policies table of the current repository and applies it
 * to passwords. Rows are read through load or loadByUuid and written back through save, which
 * updates when mId is positive and inserts otherwise; every query is scoped to
 * MTO.getRepository(). checkPasswordStrength turns a password into a 0 to 100 score from a
 * per-character bit estimate and pattern weights, getPasswordColor maps that score to a color, and
 * checkPassword compares score, length, forbidden characters and character categories with the
 * loaded settings. generatePassword draws random candidates until checkPassword accepts one.
 * Messages come from mRes, so a Resources constructor is needed before checking.
 */
package de.calrifen.psr.formularfield;

import android.content.ContentValues;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;

import de.calrifen.psr.MTO;
import de.calrifen.psr.MTO_Controls;
import de.calrifen.psr.R;

import java.security.SecureRandom;
import java.util.ArrayList;

public class MTO_Policy {

    /**
     * Pool sizes added by passwordBitsPerChar for each character class present; ESCAPE covers
     * codes below 32 and HIGH, 14 * 8 = 112, covers codes above 126.
     */
    private final int ESCAPE           = 60;
    private final int ALPHA            = 26;
    private final int NUMBER           = 10;
    /**
     * SIMPLESPECIAL counts codes 32 to 47; EXTENDEDSPECIAL counts 58 to 64, 91 to 96 and 123 to
     * 126, which is 7 + 6 + 4 = 17 codes.
     */
    private final int SIMPLESPECIAL    = 16;
    private final int EXTENDEDSPECIAL  = 17;
    private final int HIGH             = 14 * 8;

    private int mId;
    private int mPsrId;
    private String mUuid;
    private boolean mSelectNumbers;
    private boolean mSelectLowerChars;
    private boolean mAllCharCategories;
    private int mMinLength;
    private boolean mForbidSpace;
    /**
     * Minimum number of character categories required when mSelectCharCategories is set;
     * checkPassword compares it with the 0 to 4 classes found.
     */
    private int mSelectMinChar;
    private boolean mSelectCharCategories;
    private boolean mDefineForbiddenChars;
    private boolean mSelectUpperChars;
    /**
     * Minimum strength score, compared with the 0 to 100 result of checkPasswordStrength before
     * any other rule in checkPassword.
     */
    private int mPoints;
    private boolean mSelectSpecialChars;
    /**
     * Characters rejected by checkPassword and removed from the generator's pool, only while
     * mDefineForbiddenChars is set.
     */
    private String mForbiddenChars;
    private String mName;
    private String mDesc;
    /**
     * Filled by load and loadByUuid; save writes the current repository's ID instead of this
     * value.
     */
    private int mRepositoryId;

    /**
     * Needed for every message built in checkPassword and notAllowedChars; the no-argument
     * constructor leaves it unset.
     */
    private Resources mRes;

    public MTO_Policy() {
    }

    public MTO_Policy(Resources res) {
        mRes = res;
    }

    public MTO_Policy(Resources res, int id) {
        mRes = res;

        // Load default policy for 0
        if (id == 0) id = MTO.getRepository().getDefaultPolicy();

        // The result of load is not checked, so a missing row leaves all fields at their Java
        // defaults.
        load(id);
    }

    public static ArrayList<MTO_Policy> getAllPolicies(Resources res) {
        // Selects every policy row of the current repository, then each entry is loaded again by
        // its _id through load, so each object gets the same Resources and a full field set. An
        // empty result gives an empty list.
        Cursor c = MTO.getDatabase().getReadableDatabase().query("Policies",
                null, "repository=" + MTO.getRepository().getID(), null,
                null, null, null);

        ArrayList<MTO_Policy> pl = new ArrayList<>();
        if (c.moveToFirst()) {
            do {
                MTO_Policy p = new MTO_Policy(res);
                p.load(c.getLong(c.getColumnIndex("_id")));
                pl.add(p);
            } while (c.moveToNext());
        }

        c.close();
        return pl;
    }

    // Return color from red (weak) to green (strong)
    public int getPasswordColor(String password) {
        int redint = 255;
        int blueint = 0;
        int alpha = 220;

        int pos = checkPasswordStrength(password);

        int red;
        int green;

        // Score 25 gives red 100 and green 50, scaled to channels 255 and 127; score 75 gives red
        // 50 and green 100, i.e. 127 and 255. Blue stays 0 and alpha 220.
        if (pos < 50) {
            red = 100;
            green = pos * 2;
        } else {
            red = (100 - pos) * 2;
            green = 100;
        }

        return Color.argb(alpha, red * redint / 100, green * redint / 100, blueint);
    }

    public int checkPasswordStrength(final String password) {
        // Every char code falls into some class in passwordBitsPerChar, so only an empty password
        // gets 0 bits per char; it then skips the loop and scores 0.
        double bitsPerChar = passwordBitsPerChar(password);

        double l = 0.0f;
        if (bitsPerChar != 0.0) {
            // Define a "keyboardtable", every key knows it's neighbours on the keyboard
            final String table =
                    "^1234567890\u00ef\u00ac\u201a\u00c2\u00a5qwertzuiop\u00c2\u00b8+asdfghjkl\u00cb\u2020\u00e2\u20ac\u00b0#<yxcvbnm,.-\u00e2\u02c6\u017e!\"$%&/()=?`" +
                    "QWERTZUIOP\u00e2\u20ac\u00b9*ASDFGHJKL\u00c3\u00b7\u00c6\u2019''>YXCVBNM;:_";

            // diffcounter collects offsets between adjacent chars plus the marker 1000 for each
            // keyboard-neighbour hit; charcounter collects every char seen so far, so counts grow
            // as the loop runs.
            ArrayList<Integer> diffcounter = new ArrayList<>();
            ArrayList<Integer> charcounter = new ArrayList<>();

            // For each char of the password
            for (int i = 0; i < password.length(); i++) {
                char c = password.charAt(i);

                // Start with a factor of 1
                double v = 1.0;

                // 1. check for different positions from current char to previous one
                if (i >= 1) {
                    // In "ace" both offsets are 2, so at the third char diffcounter holds 2 twice
                    // and v drops to 1/2; repeated steps are worth less.
                    int charOffset = c - (int) password.charAt(i - 1);

                    // Count how often each difference happens
                    diffcounter.add(charOffset);

                    // Divide by how often this difference already occurred
                    v /= getCountForInt(diffcounter, charOffset);
                }

                // 2. check for chars on the keyboard (all propabilities are based on the given test keyboard)
                if (i >= 1 && i <= password.length()) {
                    // Get index of current char on the keyboardtable
                    int tablepos = table.indexOf(c);

                    // Position beyond the table falls back to 1
                    if (tablepos > table.length()) tablepos = 1;

                    // Check neighbors on the keyboard table
                    if ((tablepos > 1 &&
                            table.charAt(tablepos - 1) == password.charAt(i - 1)) || (tablepos < table.length() - 1 &&
                            table.charAt(tablepos + 1) == password.charAt(i - 1))) {
                        // The marker shares diffcounter with real offsets, so v is divided by how
                        // many 1000 entries exist and then raised by 1; a first hit with v = 1
                        // gives v = 2.
                        int offs = 1000;

                        // Count how often this difference already happened by adding a fault flag
                        diffcounter.add(offs);

                        // Divide by how often a neighbour key already occurred
                        v /= getCountForInt(diffcounter, offs);
                        v++;
                    }
                }

                // 3.) Is the char already in string?
                if (getCountForInt(charcounter, c) > 0) {
                    // Weight repeated chars by 1/count
                    charcounter.add((int) c);
                    l += 1.0 / getCountForInt(charcounter, c) * v;
                } else {
                    charcounter.add((int) c);
                    l += v;
                }
            }

            // The weighted char count is scaled by bits per char; e.g. four new lowercase chars
            // each with v = 1 give 4 * log2(26), about 18.8, returned as 19 after ceil.
            l *= bitsPerChar;
        }

        // Scores above 100 are clipped, so long passwords all return 100.
        return Math.min((int) Math.ceil(l), 100);
    }

    /**
     * Check the password for the settings of the policy, return string with problems
     *
     * @param password current password
     * @return Error-String
     */
    public String checkPassword(final String password) {
        // Evaluate the password for the current policy
        String msg = "";
        // Only the first failing rule is reported, in the order score, length, forbidden
        // characters, categories; an empty string means the password passes.
        int quali = checkPasswordStrength(password);
        String notAllowed = notAllowedChars(password);

        boolean pNumbers = numbersInPassword(password);
        boolean pUpper = upperCharsInPassword(password);
        boolean pLower = lowerCharsInPassword(password);
        boolean pSpecial = specialCharsInPassword(password);
        // Counts how many of the four classes occur, from 0 to 4; the count serves both the
        // all-categories rule and mSelectMinChar.
        int availableTypes = 0;

        if (pNumbers) availableTypes++;
        if (pUpper) availableTypes++;
        if (pLower) availableTypes++;
        if (pSpecial) availableTypes++;

        if (quali < mPoints) {
            msg = mRes.getString(R.string.policies_plausi_lowpoints, quali, mPoints);
        } else if (password.length() < mMinLength) {
            // Reports how many chars are missing, e.g. minimum 12 and length 9 gives 3.
            msg = mRes.getString(R.string.policies_plausi_length, mMinLength - password.length());
        } else if (!notAllowed.equals("")) {
            msg = mRes.getString(R.string.policies_plausi_notallowedchars, notAllowed);
        } else if ((mAllCharCategories && availableTypes < 4) ||
                (mSelectCharCategories && availableTypes < mSelectMinChar)) {
            // Only categories whose select flag is set are listed; if none of those is missing,
            // msg stays empty even though the count check matched.
            String typesError = "";
            if (mSelectNumbers && !pNumbers) typesError += mRes.getString(R.string.policies_plausi_numberchar);
            if (mSelectUpperChars && !pUpper) {
                if (!TextUtils.isEmpty(typesError)) typesError += ", ";
                typesError += mRes.getString(R.string.policies_plausi_upperchar);
            }
            if (mSelectLowerChars && !pLower) {
                if (!TextUtils.isEmpty(typesError)) typesError += ", ";
                typesError += mRes.getString(R.string.policies_plausi_lowerchar);
            }
            if (mSelectSpecialChars && !pSpecial) {
                if (!TextUtils.isEmpty(typesError)) typesError += ", ";
                typesError += mRes.getString(R.string.policies_plausi_specialchar);
            }

            if (!TextUtils.isEmpty(typesError)) msg = mRes.getString(R.string.policies_plausi_missingcategory, typesError);
        }

        return msg;
    }

    private String notAllowedChars(String password) {
        // Each occurrence is appended, so "a!b!" with forbidden "!" yields "!, !"; the space
        // message, when present, comes first in the same comma list.
        String k = "";
        if (mForbidSpace && password.contains(" ")) k += mRes.getString(R.string.policies_plausi_space);
        // TextUtils.isEmpty also covers a null mForbiddenChars, so no scan runs then.
        if (mDefineForbiddenChars && !TextUtils.isEmpty(mForbiddenChars)) {
            for (int i = 0; i < password.length(); i++) {
                for (int j = 0; j < mForbiddenChars.length(); j++) {
                    if (password.charAt(i) == mForbiddenChars.charAt(j)) {
                        if (!TextUtils.isEmpty(k)) k += ", ";
                        k += password.charAt(i);
                    }
                }
            }

            return k;
        }

        return k;
    }

    /**
     * Tests only ASCII digits; the scan continues after a hit and returns true if any char
     * matched.
     */
    private boolean numbersInPassword(String password) {
        String numbers = "0123456789";
        boolean yes = false;
        for (int i = 0; i < password.length(); i++) {
            for (int j = 0; j < numbers.length(); j++) {
                if (password.charAt(i) == numbers.charAt(j)) yes = true;
            }
        }

        return yes;
    }

    /**
     * ASCII A to Z only; other capital letters do not count.
     */
    private boolean upperCharsInPassword(String password) {
        String upper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        boolean yes = false;
        for (int i = 0; i < password.length(); i++) {
            for (int j = 0; j < upper.length(); j++) {
                if (password.charAt(i) == upper.charAt(j)) yes = true;
            }
        }

        return yes;
    }

    /**
     * ASCII a to z only; other lowercase letters do not count.
     */
    private boolean lowerCharsInPassword(String password) {
        String lower = "abcdefghijklmnopqrstuvwxyz";
        boolean yes = false;
        for (int i = 0; i < password.length(); i++) {
            for (int j = 0; j < lower.length(); j++) {
                if (password.charAt(i) == lower.charAt(j)) yes = true;
            }
        }

        return yes;
    }

    /**
     * Matches against the fixed set below; letters, digits and anything outside the set never
     * count as special.
     */
    private boolean specialCharsInPassword(String password) {
        String special = "!\"\u00c3\u0178$%&/()=?*+''#_-:.;,<>\u00e2\u2030\u00a4\u00e2\u2030\u00a5@\u00c3\u201e{[]}\\^\u00e2\u02c6\u017e\u00c2\u00a5`~|\u00ef\u00ac\u201a";
        boolean yes = false;
        for (int i = 0; i < password.length(); i++) {
            for (int j = 0; j < special.length(); j++) {
                if (password.charAt(i) == special.charAt(j)) yes = true;
            }
        }

        return yes;
    }

    /**
     * Linear count of entries equal to number; each Integer entry is unboxed for the comparison,
     * so equal values match.
     */
    private int getCountForInt(ArrayList<Integer> list, int number) {
        int hits = 0;

        for (int j = 0; j < list.size(); j++)
            if (list.get(j) == number) hits++;

        return hits;
    }

    /**
     * Truncates length times bits per char, e.g. "abc1" uses a pool of 26 + 10 = 36, about 5.17
     * bits, so 4 chars give 20.
     */
    public int passwordBits(String password) {
        int l = password.length();
        return (int) (l * passwordBitsPerChar(password));
    }

    private double passwordBitsPerChar(String password) {
        boolean chLower = false;
        boolean chUpper = false;
        boolean chNumber = false;
        boolean chSimpleSpecial = false;
        boolean chExtSpecial = false;
        boolean chHigh = false;
        boolean chEscape = false;
        int charSpace = 0;

        // Only the presence of each class matters, not how many chars fall into it; a single char
        // above 126 adds the whole 112-wide HIGH pool.
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c < 32) chEscape = true;
            if (c >= 65 && c <= 90) chUpper = true;
            if (c >= 97 && c <= 122) chLower = true;
            if (c >= 48 && c <= 57) chNumber = true;
            if (c >= 32 && c <= 47) chSimpleSpecial = true;
            if (c >= 58 && c <= 64) chExtSpecial = true;
            if (c >= 91 && c <= 96) chExtSpecial = true;
            if (c >= 123 && c <= 126) chExtSpecial = true;
            if (c > 126) chHigh = true;
        }

        // Pools add up, e.g. upper, lower and digits give 62, about 5.95 bits per char.
        if (chEscape) charSpace += ESCAPE;
        if (chUpper) charSpace += ALPHA;
        if (chLower) charSpace += ALPHA;
        if (chNumber) charSpace += NUMBER;
        if (chSimpleSpecial) charSpace += SIMPLESPECIAL;
        if (chExtSpecial) charSpace += EXTENDEDSPECIAL;
        if (chHigh) charSpace += HIGH;

        // Return bits per char
        return charSpace == 0 ? 0 : Math.log(charSpace) / Math.log(2);
    }

    /**
     * Generate a password that is correct by the policy
     *
     * @return generated password
     */
    public String generatePassword() {
        String chsNumbers = "0123456789";
        String chsUpper = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
        String chsLower = "abcdefghijklmnopqrstuvwxyz";
        String chsSpecial = "!\"\u00c3\u0178$%&/()=?*+''#_-:.;,<>@{[]}\\^";

        StringBuilder possibleChars = new StringBuilder();
        // mAllCharCategories overrides the individual select flags and uses all four sets.
        if (mAllCharCategories) {
            possibleChars.append(String.format("%s%s%s%s", chsNumbers, chsUpper, chsLower, chsSpecial));
        } else {
            if (mSelectNumbers) possibleChars.append(chsNumbers);
            if (mSelectLowerChars) possibleChars.append(chsLower);
            if (mSelectUpperChars) possibleChars.append(chsUpper);
            if (mSelectSpecialChars) possibleChars.append(chsSpecial);
        }

        // Remove forbidden chars
        if (mDefineForbiddenChars) {
            // Every occurrence of each forbidden char is removed; this needs mForbiddenChars to be
            // non-null whenever mDefineForbiddenChars is set.
            for (int i = 0; i < mForbiddenChars.length(); i++) {
                char replaceme = mForbiddenChars.charAt(i);
                possibleChars = new StringBuilder(possibleChars.toString()
                        .replace(String.valueOf(replaceme), ""));
            }
        }

        // Nothing selected, or every selected char is forbidden
        if (TextUtils.isEmpty(possibleChars.toString())) return "";

        // The loop starts from an empty candidate, so if checkPassword accepts "" the empty string
        // is returned at once. Each pass draws a fresh candidate of exactly mMinLength chars from
        // the pool.
        int tries = 0;
        StringBuilder password = new StringBuilder();
        while (!TextUtils.isEmpty(checkPassword(password.toString()))) {
            password = new StringBuilder();
            for (int i = 0; i < mMinLength; i++) {
                int ran = new SecureRandom().nextInt(possibleChars.toString().length());
                password.append(possibleChars.charAt(ran));
            }

            // Counted after drawing, so at most 20 candidates are checked; the 21st draw returns
            // "" without being checked.
            if (++tries > 20) return "";
        }

        return (password.toString());
    }

    /**
     * Load settings from database
     *
     * @param policyId id of the policy in the current repository
     * @return true if the policy was found
     */
    public boolean load(long policyId) {
        boolean result = false;

        // Scoped to the current repository, so an ID from another repository is not found; on a
        // miss the fields keep their previous values and false is returned.
        String sql = "SELECT * FROM Policies WHERE _id=" + policyId +
                " AND repository=" + MTO.getRepository().getID();

        Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(sql, null);

        if (c.moveToFirst()) {
            mId = c.getInt(c.getColumnIndex("_id"));
            mPsrId = c.getInt(c.getColumnIndex("psrId"));
            mUuid = c.getString(c.getColumnIndex("uuid"));
            // Flags are stored as integers; any nonzero value reads as true, matching the booleans
            // that save writes.
            mSelectNumbers = c.getInt(c.getColumnIndex("selectNumbers")) != 0;
            mSelectLowerChars = c.getInt(c.getColumnIndex("selectLowerChars")) != 0;
            mAllCharCategories = c.getInt(c.getColumnIndex("allCharCategories")) != 0;
            mMinLength = c.getInt(c.getColumnIndex("minLength"));
            mForbidSpace = c.getInt(c.getColumnIndex("forbidSpace")) != 0;
            mSelectMinChar = c.getInt(c.getColumnIndex("selectMinChar"));
            mSelectCharCategories = c.getInt(c.getColumnIndex("selectCharCategories")) != 0;
            mDefineForbiddenChars = c.getInt(c.getColumnIndex("defineForbiddenChars")) != 0;
            mSelectUpperChars = c.getInt(c.getColumnIndex("selectUpperChars")) != 0;
            mPoints = c.getInt(c.getColumnIndex("points"));
            mSelectSpecialChars = c.getInt(c.getColumnIndex("selectSpecialChars")) != 0;
            mForbiddenChars = c.getString(c.getColumnIndex("forbiddenChars"));
            mName = c.getString(c.getColumnIndex("name"));
            mDesc = c.getString(c.getColumnIndex("desc"));
            mRepositoryId = c.getInt(c.getColumnIndex("repository"));
            result = true;
        }

        c.close();

        return result;
    }

    /**
     * Looks the row up by the mUuid already set on this object, so setUuid must come first; on a
     * hit every field, including mId, is replaced from the row.
     */
    public boolean loadByUuid() {
        boolean result = false;

        String sql = "SELECT * FROM Policies WHERE uuid=? AND repository=" + MTO.getRepository().getID();

        Cursor c = MTO.getDatabase().getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(mUuid)});

        if (c.moveToFirst()) {
            mId = c.getInt(c.getColumnIndex("_id"));
            mPsrId = c.getInt(c.getColumnIndex("psrId"));
            mUuid = c.getString(c.getColumnIndex("uuid"));
            mSelectNumbers = c.getInt(c.getColumnIndex("selectNumbers")) != 0;
            mSelectLowerChars = c.getInt(c.getColumnIndex("selectLowerChars")) != 0;
            mAllCharCategories = c.getInt(c.getColumnIndex("allCharCategories")) != 0;
            mMinLength = c.getInt(c.getColumnIndex("minLength"));
            mForbidSpace = c.getInt(c.getColumnIndex("forbidSpace")) != 0;
            mSelectMinChar = c.getInt(c.getColumnIndex("selectMinChar"));
            mSelectCharCategories = c.getInt(c.getColumnIndex("selectCharCategories")) != 0;
            mDefineForbiddenChars = c.getInt(c.getColumnIndex("defineForbiddenChars")) != 0;
            mSelectUpperChars = c.getInt(c.getColumnIndex("selectUpperChars")) != 0;
            mPoints = c.getInt(c.getColumnIndex("points"));
            mSelectSpecialChars = c.getInt(c.getColumnIndex("selectSpecialChars")) != 0;
            mForbiddenChars = c.getString(c.getColumnIndex("forbiddenChars"));
            mName = c.getString(c.getColumnIndex("name"));
            mDesc = c.getString(c.getColumnIndex("desc"));
            mRepositoryId = c.getInt(c.getColumnIndex("repository"));
            result = true;
        }

        c.close();

        return result;
    }

    /**
     * Save settings to database
     */
    public void save() {
        // Add all settings to content objects
        ContentValues values = new ContentValues();
        values.put("psrId", mPsrId);
        values.put("minLength", mMinLength);
        values.put("points", mPoints);
        values.put("uuid", mUuid);
        values.put("forbiddenChars", mForbiddenChars);
        values.put("name", mName);
        values.put("desc", mDesc);

        // ContentValues stores these booleans as 1 and 0 in SQLite, which load reads back with !=
        // 0.
        values.put("selectNumbers", mSelectNumbers);
        values.put("selectLowerChars", mSelectLowerChars);
        values.put("allCharCategories", mAllCharCategories);
        values.put("forbidSpace", mForbidSpace);
        values.put("selectMinChar", mSelectMinChar);
        values.put("selectCharCategories", mSelectCharCategories);
        values.put("defineForbiddenChars", mDefineForbiddenChars);
        values.put("selectUpperChars", mSelectUpperChars);
        values.put("selectSpecialChars", mSelectSpecialChars);
        // The row is always tied to the current repository, not to mRepositoryId.
        values.put("repository", MTO.getRepository().getID());

        // mId greater than 0 means the row exists; 0 or a negative value leads to an insert.
        if (mId > 0) {
            // item is already in database
            MTO.getDatabase().getWritableDatabase().update("Policies", values,
                    "_id=" + mId, null);
        } else {
            // A new row without a uuid gets a generated GUID, kept in mUuid as well so that a
            // later update writes it again.
            if (TextUtils.isEmpty(mUuid)) {
                mUuid = MTO_Controls.getGuid();
                values.put("uuid", mUuid);
            }
            // insert returns the new row id, or -1 on failure, which becomes mId; after a
            // successful insert a later save updates that row.
            mId = (int) MTO.getDatabase().getWritableDatabase().insert("Policies",
                    null, values);
        }
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public int getPsrId() {
        return mPsrId;
    }

    public void setPsrId(int psrId) {
        mPsrId = psrId;
    }

    public String getUuid() {
        return mUuid;
    }

    /**
     * Setting the uuid before loadByUuid chooses the row it loads.
     */
    public void setUuid(String uuid) {
        mUuid = uuid;
    }

    public boolean isSelectNumbers() {
        return mSelectNumbers;
    }

    public void setSelectNumbers(boolean selectNumbers) {
        mSelectNumbers = selectNumbers;
    }

    public boolean isSelectLowerChars() {
        return mSelectLowerChars;
    }

    public void setSelectLowerChars(boolean selectLowerChars) {
        mSelectLowerChars = selectLowerChars;
    }

    public boolean isAllCharCategories() {
        return mAllCharCategories;
    }

    public void setAllCharCategories(boolean allCharCategories) {
        mAllCharCategories = allCharCategories;
    }

    public int getMinLength() {
        return mMinLength;
    }

    public void setMinLength(int minLength) {
        mMinLength = minLength;
    }

    public boolean isForbidSpace() {
        return mForbidSpace;
    }

    public void setForbidSpace(boolean forbidSpace) {
        mForbidSpace = forbidSpace;
    }

    public int getSelectMinChar() {
        return mSelectMinChar;
    }

    public void setSelectMinChar(int selectMinChar) {
        mSelectMinChar = selectMinChar;
    }

    public boolean isSelectCharCategories() {
        return mSelectCharCategories;
    }

    public void setSelectCharCategories(boolean selectCharCategories) {
        mSelectCharCategories = selectCharCategories;
    }

    public boolean isDefineForbiddenChars() {
        return mDefineForbiddenChars;
    }

    public void setDefineForbiddenChars(boolean defineForbiddenChars) {
        mDefineForbiddenChars = defineForbiddenChars;
    }

    public boolean isSelectUpperChars() {
        return mSelectUpperChars;
    }

    public void setSelectUpperChars(boolean selectUpperChars) {
        mSelectUpperChars = selectUpperChars;
    }

    public int getPoints() {
        return mPoints;
    }

    public void setPoints(int points) {
        mPoints = points;
    }

    public boolean isSelectSpecialChars() {
        return mSelectSpecialChars;
    }

    public void setSelectSpecialChars(boolean selectSpecialChars) {
        mSelectSpecialChars = selectSpecialChars;
    }

    public String getForbiddenChars() {
        return mForbiddenChars;
    }

    public void setForbiddenChars(String forbiddenChars) {
        mForbiddenChars = forbiddenChars;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getDesc() {
        return mDesc;
    }

    public void setDesc(String desc) {
        mDesc = desc;
    }

    public int getRepositoryId() {
        return mRepositoryId;
    }

    /**
     * Changes only the in-memory value; save always writes the current repository's ID.
     */
    public void setRepositoryId(int repositoryId) {
        mRepositoryId = repositoryId;
    }
}
