package com.i95.tower_of_the_sorcerer_v1_0;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * SaveFileAdapter manages savings and restorations about a fixed number of game data.
 */
class SaveFileAdapter extends BaseAdapter {
    private final static String sf_tag = "Tos SaveFileAdapter";
    private final static String SAVE_FILE_SUFFIX = ".txt";
    private final static String SAVE_FILE_NAME = "SaveFile";
    /**
     * Slots are 0..TOTAL_FILES-1 in the adapter and map to files SaveFile1.txt..SaveFile8.txt.
     */
    private final static int TOTAL_FILES = 8;
    /**
     * readSaveFiles reads each file once into a buffer of this size. Bytes past what was read stay
     * zero.
     */
    private final static int MAX_FILE_SIZE = 26500;

    private final String    default_text;
    private final int[][]   raw_data_list = new int[TOTAL_FILES][];
    private final LayoutInflater inflater;
    private final Context context;

    /**
     * Take the Context of the activity where this SaveFileAdapter is used.
     */
    SaveFileAdapter(Context context)
    {
        this.context = context;
        default_text = context.getString(R.string.default_text);
        inflater = LayoutInflater.from(context);

        // Slots are filled from disk only here, at construction.
        readSaveFiles();
    }

    @Override
    public int getCount() {
        return TOTAL_FILES;
    }

    @Override
    public Object getItem(int position) {
        return raw_data_list[position];
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Inflate the view if necessary and fill in the values.
     */
    @Override
    public View getView(int position, View convert_view, ViewGroup parent) {
        ListEntryViewHolder view_holder;
        // A recycled convert_view already carries its ListEntryViewHolder as tag, so findViewById
        // runs only on fresh inflation.
        View view = convert_view;

        // Inflate the view if necessary.
        if (view == null) {
            view = inflater.inflate(R.layout.entry_save_file, parent, false);
            view_holder = new ListEntryViewHolder(view);
            view.setTag(view_holder);
        } else
            view_holder = (ListEntryViewHolder)view.getTag();

        // Fill in the values.
        if (raw_data_list[position] == null)
            view_holder.setAll(default_text);
        else {
            // Only slots that passed deserialization reach here. Null slots (no file, empty file
            // or bad data) get default_text instead.
            PartialGameData data = new PartialGameData(raw_data_list[position]);
            view_holder.health.setText(data.health);
            view_holder.gold.setText(data.gold);
            view_holder.attack.setText(data.attack);
            view_holder.defense.setText(data.defense);
            view_holder.red_key.setText(data.red_key);
            view_holder.blue_key.setText(data.blue_key);
            view_holder.yellow_key.setText(data.yellow_key);
            view_holder.floor.setText(data.floor);
        }

        return view;
    }

    /**
     * Log saving activities and create file if necessary.
     */
    void saveGame(int slot) {
        File my_directory = context.getFilesDir();
        // slot is 0-based, so slot 0 writes SaveFile1.txt, matching the 1-based names
        // readSaveFiles looks for.
        File save_file = new File(my_directory, SAVE_FILE_NAME + (slot + 1) + SAVE_FILE_SUFFIX);
        FileOutputStream f_ostream = null;
        byte[] bytes = GameData.getInstance().serializeGameData();

        // createNewFile only picks the log message; FileOutputStream truncates an existing file
        // either way. Failures are printed, not reported to the caller.
        try {
            // Log whether the save file is new or overwritten
            if (save_file.createNewFile())
                Log.i(sf_tag, "Saving to new file.");
            else
                Log.i(sf_tag, "Overwriting existing save file: " + save_file.getName());

            f_ostream = new FileOutputStream(save_file);
            f_ostream.write(bytes);
        } catch (SecurityException | IOException e) {
            e.printStackTrace();
        } finally { // Cleanup work
            if (f_ostream != null) {
                try {
                    f_ostream.close();
                } catch (IOException e) {
                    Log.e(sf_tag, "Error in closing the save file Output Stream");
                }
            }
        }
    }

    /**
     * Read TOTAL_FILES save files, and deserialize them to raw_data_list.
     */
    private void readSaveFiles() {
        // i runs 1..TOTAL_FILES to match the file names; the slot index is i-1.
        for (int i = 1; i <= TOTAL_FILES; i++) {
            raw_data_list[i-1] = null;

            // Get the save file.
            File save_file = new File(context.getFilesDir(), SAVE_FILE_NAME + i + SAVE_FILE_SUFFIX);
            if (!save_file.exists())
                continue;

            // Open FileInputStream.
            FileInputStream f_istream = null;
            byte[] bytes = new byte[MAX_FILE_SIZE];

            try {
                f_istream = new FileInputStream(save_file);
                // read returns -1 only for a zero-length file. A short read leaves the rest of the
                // buffer zero, and a zero byte is rejected by the parsers below.
                if (f_istream.read(bytes) == -1) {
                    Log.e(sf_tag, "Empty save file detected");
                    // continue still runs the finally block, so the stream is closed before the
                    // next slot.
                    continue;
                }
            } catch (SecurityException | IOException e) {
                e.printStackTrace();
                continue;
            } finally { // Cleanup work
                if (f_istream != null) {
                    try {
                        f_istream.close();
                    } catch (IOException e) {
                        Log.e(sf_tag, "Error in closing the save file Input Stream");
                    }
                }
            }

            // Read / deserialize the content of the file.
            DeserializationResult result = deserializeGameData(bytes);
            // A file that fails anywhere in parsing leaves the slot null rather than partly
            // filled.
            if (result.valid)
                raw_data_list[i-1] = result.values;
        }
    }

    /**
     * Deserialize bytes into game data values.
     */
    private DeserializationResult deserializeGameData(byte[] bytes) {
        // Layout: 31 newline-terminated ints, then 55 single digits with no separator, then 8619
        // newline-terminated ints, 8705 values in all. E.g. "120\n-3\n" gives 120 and -3, and
        // "101" in the digit section gives 1, 0, 1.
        int[] values = new int[8705];
        int byte_idx = 0;
        DeserializationResult result;

        // Values 0-30: newline-terminated integers
        for (int i = 0; i < 31; i++) {
            result = deserializeOneInt(bytes, byte_idx);
            if (!result.valid)
                return result;
            // last_read_byte_idx points at the newline, so the next value starts one byte past it.
            byte_idx = result.last_read_byte_idx + 1;
            values[i] = result.value;
        }
        // Values 31-85: single digits
        for (int i = 31; i < 86; i++) {
            result = deserializeOneDigit(bytes, byte_idx);
            if (!result.valid)
                return result;
            // Digits carry no terminator, so the next value starts at the very next byte.
            byte_idx = result.last_read_byte_idx + 1;
            values[i] = result.value;
        }
        // Values 86-8704: newline-terminated integers
        for (int i = 86; i < 8705; i++) {
            result = deserializeOneInt(bytes, byte_idx);
            if (!result.valid)
                return result;
            byte_idx = result.last_read_byte_idx + 1;
            values[i] = result.value;
        }

        return new DeserializationResult(values);
    }

    /**
     * Deserialize an integer and returns its deserialization result. If the deserialization result is valid,
     * the index of the terminating newline will be stored as last_read_byte_idx within the result.
     */
    private DeserializationResult deserializeOneInt(byte[] bytes, int index) {
        if (index < 0 || index >= bytes.length) {
            Log.e(sf_tag, "Cannot deserialize int because index is out of range for , i = " + index);
            return new DeserializationResult();
        }

        // Collect string representation
        char c = (char) bytes[index];
        // A bare newline is an empty field and is rejected rather than read as 0.
        if (c == '\n') {
            Log.e(sf_tag, "Expecting integer, got empty.");
            return new DeserializationResult();
        }
        StringBuilder sequence = new StringBuilder();
        while (c != '\n') {
            // '-' is accepted anywhere in the run. Misplaced ones such as "1-2" are rejected by
            // parseInt below.
            if (c == '-' || (c <= '9' && c >= '0'))
                sequence.append(c);
            else {
                Log.e(sf_tag, "Expecting integer, got \"" + c + "\"");
                return new DeserializationResult();
            }
            index++;
            // A number that runs to the end of the bytes has no newline and is rejected.
            if (index >= bytes.length) {
                Log.e(sf_tag, "Expecting newline, got end of data.");
                return new DeserializationResult();
            }
            c = (char) bytes[index];
        }

        // Convert
        int result;
        try {
            // Digit runs too large for int also throw here and make the result invalid.
            result = Integer.parseInt(sequence.toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return new DeserializationResult();
        }
        return new DeserializationResult(result, index);
    }

    /**
     * Deserialize a single digit and return its deserialization result. If the result is valid,
     * last_read_byte_idx holds the index of the digit.
     */
    private DeserializationResult deserializeOneDigit(byte[] bytes, int index) {
        if (index < 0 || index >= bytes.length) {
            Log.e(sf_tag, "Cannot deserialize digit because index is out of range, i = " + index);
            return new DeserializationResult();
        }

        char c = (char) bytes[index];
        // Only ASCII '0'..'9' is accepted, e.g. '7' gives 7.
        if (c <= '9' && c >= '0')
            return new DeserializationResult(Integer.parseInt(String.valueOf(c)), index);
        else
            Log.e(sf_tag, "Expecting digit, got \"" + c + "\"");
        return new DeserializationResult();
    }

    // ============== Implement Inner Class ================

    /**
     * A static view holder class, which holds the TextViews of a ListEntry.
     */
    private static class ListEntryViewHolder {
        final TextView  health;
        final TextView  gold;
        final TextView  attack;
        final TextView  defense;
        final TextView  red_key;
        final TextView  blue_key;
        final TextView  yellow_key;
        final TextView  floor;

        ListEntryViewHolder(View v) {
            health = v.findViewById(R.id.health_value);
            gold = v.findViewById(R.id.gold_value);
            attack = v.findViewById(R.id.attack_value);
            defense = v.findViewById(R.id.defense_value);
            red_key = v.findViewById(R.id.red_key_value);
            blue_key = v.findViewById(R.id.blue_key_value);
            yellow_key = v.findViewById(R.id.yellow_key_value);
            floor = v.findViewById(R.id.floor_value);
        }

        void setAll(String content) {
            health.setText(content);
            gold.setText(content);
            attack.setText(content);
            defense.setText(content);
            red_key.setText(content);
            blue_key.setText(content);
            yellow_key.setText(content);
            floor.setText(content);
        }
    }

    /**
     * The deserialization result class. It must contain whether the deserialization is valid,
     * and may contain the deserialized result (either an int value or a list of int values)
     * and where it stopped reading the bytes.
     */
    static class DeserializationResult {
        /**
         * Invalid results keep last_read_byte_idx -1 and an empty values array; check valid before
         * reading either.
         */
        final boolean valid;
        int     last_read_byte_idx = -1;
        int     value;
        int[]   values = new int[0];

        DeserializationResult() {
            valid = false;
        }

        DeserializationResult(int val, int last_read_index) {
            valid = true;
            value = val;
            last_read_byte_idx = last_read_index;
        }

        DeserializationResult(int[] vals) {
            valid = true;
            values = vals;
        }
    }

    /**
     * The class that holds the processed information about game data.
     */
    static class PartialGameData {
        /*  Formatted so that the text views will align.
            If health is 1000 and gold is 100, then
            "health" stays "1000", and "gold" is padded to "100 "
         */
        final String    health;
        final String    gold;
        final String    attack;
        final String    defense;
        final String    red_key;
        final String    blue_key;
        final String    yellow_key;
        final String    floor;

        PartialGameData(int[] vals){
            // Interpret values
            String health_str = String.valueOf(vals[0]);
            String attack_str = String.valueOf(vals[1]);
            String defense_str = String.valueOf(vals[2]);
            String gold_str = String.valueOf(vals[3]);
            String floor_str = String.valueOf(vals[4]);
            String yellow_keys_str = String.valueOf(vals[5]);
            String blue_keys_str = String.valueOf(vals[6]);
            String red_keys_str = String.valueOf(vals[7]);

            // Each pair is padded to the longer of the two, so both columns of a row line up.
            health = appendToTargetLength(health_str, gold_str);
            gold = appendToTargetLength(gold_str, health_str);
            attack = appendToTargetLength(attack_str, defense_str);
            defense = appendToTargetLength(defense_str, attack_str);
            red_key = appendToTargetLength(red_keys_str, blue_keys_str);
            blue_key = appendToTargetLength(blue_keys_str, red_keys_str);
            yellow_key = appendToTargetLength(yellow_keys_str, floor_str);
            floor = appendToTargetLength(floor_str, yellow_keys_str);
        }

        private String appendToTargetLength(String origin, String target) {
            if (origin.length() >= target.length())
                return origin;
            else { // Append spaces
                int length = target.length() - origin.length();
                // A new char array is all '\0', and replacing those yields the needed spaces. E.g.
                // origin "5", target "12" gives "5 ".
                char[] chars = new char[length];
                return origin +
                        new String(chars).replace("\0", " ");
            }
        }
    }
}
