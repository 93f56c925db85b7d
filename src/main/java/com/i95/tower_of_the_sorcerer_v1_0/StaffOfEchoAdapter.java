/*
 * Shows a fixed list of 24 NPCs, each as an icon, a title and a line of dialog. Each NPC's type,
 * title and dialog resource sit at the same index in three parallel static tables. The constructor
 * turns them into Npc rows using the caller's activation flags. An NPC whose flag is zero gets the
 * no_echo string instead of its own dialog. Two icons are cut once from their images and shared by
 * every row, and getView reuses recycled rows through a view holder stored in each row's tag.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// Decides how each line of the list should look
class StaffOfEchoAdapter extends BaseAdapter {
    /**
     * Must equal the length of each of the three tables below, which hold 24 entries each;
     * getCount, the Npc array and the constructor loop all use it.
     */
    private final static int NPC_SIZE = 24;
    /**
     * Static fields initialize in declaration order, before any adapter exists, so Npc can read
     * them by index; entries must stay aligned across tables, e.g. index 2 is " 6F Merchant",
     * Merchant and merchant_6f1.
     */
    private static final int [] dialog_ids = initializeDialogIds();
    private static final String [] titles = initializeTitles();
    private static final NpcType[] types = initializeTypes();

    private enum NpcType {
        Saint, Merchant
    }

    static class Npc {
        final NpcType type;
        final String title;
        final String dialog;

        /**
         * The dialog string is resolved here, once, so a later change to the flag passed in does
         * not reach an already built Npc.
         */
        Npc(Resources resources, int index, int npc_activated) {
            type = types[index];
            title = titles[index];
            // Any nonzero flag counts as active; with zero, the title and icon type still come
            // from the tables and only the dialog is replaced.
            int dialog_id = npc_activated == 0 ? R.string.no_echo : dialog_ids[index];
            dialog = resources.getString(dialog_id);
        }
    }

    private final Npc[] npc_list = new Npc[NPC_SIZE];

    private final LayoutInflater inflater;

    private final Bitmap saint_icon;
    private final Bitmap merchant_icon;

    /**
     * npc_activation_flags must hold at least NPC_SIZE entries or the loop throws
     * ArrayIndexOutOfBoundsException; extra entries are ignored.
     */
    StaffOfEchoAdapter(Context context, int[] npc_activation_flags) {
        inflater = LayoutInflater.from(context);
        for (int i = 0; i < NPC_SIZE; i++ ) {
            npc_list[i] = new Npc(context.getResources(), i, npc_activation_flags[i]);
        }

        // obtain icons
        Bitmap npc_image = BitmapFactory.decodeResource(context.getResources(), R.drawable.npc2_saint);
        // The image is scaled to three blocks wide by one block tall, then the next line keeps
        // only its leftmost block-sized square; with a BLOCK_SIZE of 32 that is 96x32 cropped to x
        // 0–31.
        npc_image = Bitmap.createScaledBitmap(npc_image, GameView.BLOCK_SIZE * 3, GameView.BLOCK_SIZE, true);
        saint_icon = Bitmap.createBitmap(npc_image, 0, 0, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE);
        // The merchant icon goes through the same scale-then-crop steps as the saint icon.
        npc_image = BitmapFactory.decodeResource(context.getResources(), R.drawable.npc3_merchant);
        npc_image = Bitmap.createScaledBitmap(npc_image, GameView.BLOCK_SIZE * 3, GameView.BLOCK_SIZE, true);
        merchant_icon = Bitmap.createBitmap(npc_image, 0, 0, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE);
    }

    // Holds the views of each list item
    private static class ListEntryViewHolder {
        final ImageView  icon;
        final TextView title;
        final TextView dialog;

        ListEntryViewHolder(View view) {
            icon = view.findViewById(R.id.npc_icon);
            title  = view.findViewById(R.id.npc_title);
            dialog = view.findViewById(R.id.npc_dialog);
        }
    }

    private static int[] initializeDialogIds() {
        return new int[]
                {
                        R.string.saint_4f,
                        R.string.saint_6f,
                        R.string.merchant_6f1,
                        R.string.merchant_7f1,
                        R.string.merchant_12f1,
                        R.string.merchant_15f1,
                        R.string.saint_16f,
                        R.string.saint_18f,
                        R.string.saint_21f,
                        R.string.saint_27f,
                        R.string.saint_31f,
                        R.string.merchant_31f1,
                        R.string.saint_33f,
                        R.string.saint_36f,
                        R.string.saint_37f,
                        R.string.merchant_38f1,
                        R.string.saint_39f,
                        R.string.merchant_39f1,
                        R.string.saint_42f,
                        R.string.saint_45f,
                        R.string.merchant_45f1,
                        R.string.saint_46f,
                        R.string.merchant_47f1,
                        R.string.saint_48f
                };

    }

    private static NpcType[] initializeTypes() {
        return new NpcType[]
                {
                        NpcType.Saint,
                        NpcType.Saint,
                        NpcType.Merchant,
                        NpcType.Merchant,
                        NpcType.Merchant,
                        NpcType.Merchant,
                        NpcType.Saint,
                        NpcType.Saint,
                        NpcType.Saint,
                        NpcType.Saint,
                        NpcType.Saint,
                        NpcType.Merchant,
                        NpcType.Saint,
                        NpcType.Saint,
                        NpcType.Saint,
                        NpcType.Merchant,
                        NpcType.Saint,
                        NpcType.Merchant,
                        NpcType.Saint,
                        NpcType.Saint,
                        NpcType.Merchant,
                        NpcType.Saint,
                        NpcType.Merchant,
                        NpcType.Saint,
                };
    }

    /**
     * Floors below 10 carry a leading space, so the floor part of every title is three characters,
     * " 4F" as against "12F".
     */
    private static String[] initializeTitles() {
        return new String[]
                {
                        " 4F Saint",
                        " 6F Saint",
                        " 6F Merchant",
                        " 7F Merchant",
                        "12F Merchant",
                        "15F Merchant",
                        "16F Saint",
                        "18F Saint",
                        "21F Saint",
                        "27F Saint",
                        "31F Saint",
                        "31F Merchant",
                        "33F Saint",
                        "36F Saint",
                        "37F Saint",
                        "38F Merchant",
                        "39F Saint",
                        "39F Merchant",
                        "42F Saint",
                        "45F Saint",
                        "45F Merchant",
                        "46F Saint",
                        "47F Merchant",
                        "48F Saint",
                };
    }

    @Override
    public int getCount() {
        return NPC_SIZE;
    }

    @Override
    public Object getItem(int position) {
        return npc_list[position];
    }

    @Override
    public long getItemId(int position) {
        // The same id is returned for every row, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A non-null convertView was inflated by this method earlier and already carries a
        // ListEntryViewHolder tag, so the cast below holds.
        View rowView = convertView;
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.entry_staff_of_echo, parent, false);
            rowView.setTag(new ListEntryViewHolder(rowView));
        }

        ListEntryViewHolder holder = (ListEntryViewHolder) rowView.getTag();

        // position is expected to lie in 0..NPC_SIZE-1, as getCount reports.
        Npc npc = npc_list[position];
        // sets data
        if (npc.type == NpcType.Saint) {
            holder.icon.setImageBitmap(saint_icon);
        }
        else {
            // NpcType has only Saint and Merchant, so this branch covers every merchant.
            holder.icon.setImageBitmap(merchant_icon);
        }

        holder.title.setText(npc.title);
        holder.dialog.setText(npc.dialog);

        return rowView;
    }
}
