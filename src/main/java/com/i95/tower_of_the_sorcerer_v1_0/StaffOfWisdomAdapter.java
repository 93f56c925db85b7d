/*
 * Lists the monsters it was given, one row each. A row shows the monster's image, its name and a
 * shared explosion icon next to a damage figure. It also shows health, attack, defense and gold,
 * each padded to four characters. The damage figure is recomputed on each getView from the
 * GameData singleton's current hero values, so rows redrawn after the hero changes show new
 * numbers.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

// Decides how each line of the list should look
class StaffOfWisdomAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * Only the reference is stored, so the caller's array sets the row count and contents.
     */
    private final MonsterObject[] monsters;
    private final Bitmap explosion;

    // Holds the views of each list item
    private static class ListEntryViewHolder {
        final ImageView  monster_icon;
        final TextView name;
        final ImageView  damage_icon;
        final TextView damage_value;
        final TextView health;
        final TextView attack;
        final TextView defense;
        final TextView gold;

        ListEntryViewHolder(View view) {
            monster_icon = view.findViewById(R.id.monster_icon);
            name  = view.findViewById(R.id.monster_name);
            damage_icon = view.findViewById(R.id.damage_icon);
            damage_value = view.findViewById(R.id.damage_value);
            health = view.findViewById(R.id.health_value);
            attack  = view.findViewById(R.id.attack_value);
            defense = view.findViewById(R.id.defense_value);
            gold = view.findViewById(R.id.gold_value);
        }
    }

    StaffOfWisdomAdapter(Context c, MonsterObject[] monsters) {
        inflater = LayoutInflater.from(c);
        this.monsters = monsters;
        Bitmap explosion = BitmapFactory.decodeResource(c.getResources(), R.drawable.tile12_explosion);
        // Decoded and scaled to one block square once, then shared by every row.
        this.explosion = Bitmap.createScaledBitmap(explosion, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
    }

    @Override
    public int getCount() {
        return monsters.length;
    }

    @Override
    public Object getItem(int position) {
        return monsters[position];
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Recycled rows keep their holder in the tag, so the findViewById lookups run only when a
        // row is first inflated.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.entry_staff_of_wisdom, parent, false);
            rowView.setTag(new ListEntryViewHolder(rowView));
        }

        ListEntryViewHolder holder = (ListEntryViewHolder) rowView.getTag();

        // sets data
        MonsterObject monster = monsters[position];
        holder.monster_icon.setImageBitmap(monster.getImage());
        holder.name.setText(monster.name);
        holder.damage_icon.setImageBitmap(explosion);

        GameData data = GameData.getInstance();
        int true_hero_attack = data.getTrueHeroAttack(monster);
        // Uses the hero's attack as adjusted for this monster and the hero's current defense.
        int damage = monster.calculateDamage(true_hero_attack, data.defense);
        // Any result of -1 or lower is shown as "???" instead of a number.
        String damage_string = damage <= -1 ? "???" : Integer.toString(damage);
        holder.damage_value.setText(damage_string);
        holder.health.setText(getFourDigit(monster.health));
        holder.gold.setText(getFourDigit(monster.gold));
        holder.attack.setText(getFourDigit(monster.attack));
        holder.defense.setText(getFourDigit(monster.defense));

        return rowView;
    }

    /**
     * Pads short numbers on the right with spaces up to four characters: 25 becomes "25" plus two
     * spaces, and -5 becomes "-5" plus two spaces.
     */
    private static String getFourDigit(int number) {
        String string = Integer.toString(number);
        // Strings of four or more characters, such as 12345, are returned whole, not cut.
        if (string.length() >= 4) {
            return string;
        }
        int blank_size = 4 - string.length();
        // A new char array holds only '\0' characters, so replacing them yields blank_size spaces.
        String blank = new String(new char[blank_size]).replace("\0", " ");
        return string + blank;
    }
}
