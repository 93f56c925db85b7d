/*
 * Feeds a dialog's list with the player's usable items. On construction it builds one Item for
 * each of the eight ids, reading counts from GameData.getInstance(), and keeps only those whose
 * count is not -1, in their listed order. getView binds a kept Item to a recycled row through a
 * view holder. Its button is enabled only for a positive count; pressing it plays a sound,
 * prepares the item's effect in GameEvent, schedules GameLogic's EVENT state and dismisses the
 * parent dialog.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class ItemAdapter extends BaseAdapter {

    /**
     * Must equal the length of all_item_ids: a larger value throws ArrayIndexOutOfBoundsException
     * in the constructor, and a smaller one drops trailing ids.
     */
    private static final int MAX_SIZE = 8;
    /**
     * The order here is the order the items appear in the list.
     */
    private static final int[] all_item_ids = new int[] {
            GameObject.ELIXIR_ID, GameObject.MATTOCK_ID, GameObject.MAGIC_WING_ROTATION_ID,
            GameObject.ENHANCED_MATTOCK_ID, GameObject.BOMB_ID, GameObject.MAGIC_WING_UP_ID,
            GameObject.ENHANCED_YELLOW_KEY_ID, GameObject.MAGIC_WING_DOWN_ID};
    private final Dialog parent_dialog;
    private final GameLogic logic;
    private final GameEvent event;
    private final LayoutInflater inflater;
    private final Item[] available_items;

    ItemAdapter(Dialog dialog, GameLogic logic, GameEvent event) {
        parent_dialog = dialog;
        this.logic = logic;
        this.event = event;
        inflater = LayoutInflater.from(dialog.getContext());

        // Two passes: the first counts the kept items so the array can be sized exactly, and the
        // second copies them in order. If two items have count -1, available_items holds the other
        // six, still in list order.
        Item[] items = new Item[MAX_SIZE];
        int available_count = 0;
        for (int i = 0; i < MAX_SIZE; i ++) {
            items[i] = new Item(parent_dialog.getContext().getResources(),
                    all_item_ids[i], event);
            // A count of -1 hides an item; it comes from Item's default branch, or from a data
            // counter that holds -1.
            if (items[i].count != -1) available_count ++;
        }
        available_items = new Item[available_count];
        for (int i = 0, j = 0; i < MAX_SIZE; i ++)
            if (items[i].count != -1) available_items[j ++] = items[i];
    }

    @Override
    public int getCount() {
        return available_items.length;
    }

    @Override
    public Object getItem(int position) {
        return available_items[position];
    }

    @Override
    public long getItemId(int position) {
        // Returns the game object id rather than the position.
        return available_items[position].id;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        // A new row is inflated and given a holder; a recycled row reuses its holder and skips the
        // findViewById lookups.
        if (v == null) {
            v = inflater.inflate(R.layout.entry_game_item, parent, false);
            v.setTag(new ListEntryViewHolder(v));
        }
        final ListEntryViewHolder holder = (ListEntryViewHolder) v.getTag();
        final Item item = available_items[position];
        holder.icon.setImageBitmap(item.icon);
        holder.name.setText(item.name);
        holder.count.setText(item.count_str);
        holder.description.setText(item.description);
        // The listener is set again on every bind, so a recycled row acts on the item now at its
        // position.
        holder.button.setOnClickListener((view -> {
            SoundModule.getInstance().playSfx(view.getContext(), R.raw.sfx_choose);
            event.prepareEvent(item.effect);
            logic.next_state = GameView.ScreenState.EVENT;
            parent_dialog.dismiss();
        }));
        // Items with a count of 0 are still listed, but their button cannot be pressed.
        holder.button.setEnabled(item.count > 0);
        return v;
    }

    private static class ListEntryViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView count;
        final TextView description;
        final Button button;

        ListEntryViewHolder(View v) {
            icon = v.findViewById(R.id.item_icon);
            name = v.findViewById(R.id.item_name);
            count = v.findViewById(R.id.item_count);
            description = v.findViewById(R.id.item_description);
            button = v.findViewById(R.id.button_use);
        }
    }

    /**
     * A snapshot taken when the adapter is built: the counts do not change while the dialog is
     * open.
     */
    static class Item {
        final int id;
        final Bitmap icon;
        final String name;
        final String description;
        final GameEvent.EventObject effect;
        final int count;
        final String count_str;

        /**
         * Each branch decodes the item's drawable and scales it to a BLOCK_SIZE square with
         * filtering. It then takes the name by id, the count from the data, the description from
         * string resources and the effect from the event.
         */
        Item(Resources resources, int id, GameEvent event) {
            this.id = id;
            GameData data = GameData.getInstance();
            switch (id) {
                case GameObject.ELIXIR_ID: {
                    icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
                            R.drawable.i18_elixir), GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
                    name = GameObject.getNameById(id);
                    count = data.elixir;
                    description = resources.getString(R.string.description_elixir);
                    effect = event.elixir_effect();
                    break;
                }
                case GameObject.MATTOCK_ID: {
                    icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
                            R.drawable.i19_mattock), GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
                    name = GameObject.getNameById(id);
                    count = data.mattock;
                    description = resources.getString(R.string.description_mattock);
                    effect = event.mattock_effect();
                    break;
                }
                case GameObject.MAGIC_WING_ROTATION_ID: {
                    icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
                            R.drawable.i15_magic_wing_rotation), GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
                    name = GameObject.getNameById(id);
                    count = data.wing_rotation;
                    description = resources.getString(R.string.description_magic_wing_rotation);
                    effect = event.magic_wing_rotation_effect();
                    break;
                }
                case GameObject.ENHANCED_MATTOCK_ID: {
                    icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
                            R.drawable.i20_enhanced_mattock), GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
                    name = GameObject.getNameById(id);
                    count = data.enhanced_mattock;
                    description = resources.getString(R.string.description_enhanced_mattock);
                    effect = event.enhanced_mattock_effect();
                    break;
                }
                case GameObject.BOMB_ID: {
                    icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
                            R.drawable.i21_bomb), GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
                    name = GameObject.getNameById(id);
                    count = data.bomb;
                    description = resources.getString(R.string.description_bomb);
                    effect = event.bomb_effect();
                    break;
                }
                case GameObject.MAGIC_WING_UP_ID: {
                    icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
                            R.drawable.i16_magic_wing_up), GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
                    name = GameObject.getNameById(id);
                    count = data.wing_up;
                    description = resources.getString(R.string.description_magic_wing_up);
                    effect = event.magic_wing_up_effect();
                    break;
                }
                case GameObject.ENHANCED_YELLOW_KEY_ID: {
                    icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
                            R.drawable.i22_enhanced_yellow_key), GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
                    name = GameObject.getNameById(id);
                    count = data.enhanced_key;
                    description = resources.getString(R.string.description_enhanced_yellow_key);
                    effect = event.enhanced_yellow_key_effect();
                    break;
                }
                case GameObject.MAGIC_WING_DOWN_ID: {
                    icon = Bitmap.createScaledBitmap(BitmapFactory.decodeResource(resources,
                            R.drawable.i17_magic_wing_down), GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
                    name = GameObject.getNameById(id);
                    count = data.wing_down;
                    description = resources.getString(R.string.description_magic_wing_down);
                    effect = event.magic_wing_down_effect();
                    break;
                }
                // Reached only by ids with no branch above; the -1 count makes the adapter leave
                // the item out.
                default: {
                    icon = null;
                    name = "Unknown";
                    count = -1;
                    description = "Unknown";
                    effect = null;
                    break;
                }
            }
            // Computed once here; for -1 it would read "-1", but such items are filtered out of
            // the list.
            count_str = Integer.toString(count);
        }
    }
}
