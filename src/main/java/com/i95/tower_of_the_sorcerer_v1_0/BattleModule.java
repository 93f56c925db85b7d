/*
 * Runs a turn-based fight between the hero, whose stats live in the GameData singleton, and one
 * MonsterObject, striking once every FRAMES_PER_STRIKE updates. setMonsterToBattle works out the
 * fixed damage per strike in both directions. doBattle then alternates attacker, toggles the hero
 * sprite against an explosion overlay, and ends the fight when the monster's turn comes with its
 * health at zero or below. A beaten monster is handed out once through getDefeatedMonster.
 * getIsBattling stays true for PAUSE_AFTER_BATTLE frames after the end.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

final class BattleModule {
    private static final String bm_tag = "Tos BattleModule";
    private static final int FRAMES_PER_STRIKE = 7;
    private static final int PAUSE_AFTER_BATTLE = 10;

    private final Rect sprite_rect = new Rect(0, 0, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE);
    private Rect screen_rect = null;

    private final Context context;
    private final GameData data;
    private final Avatar avatar;
    private final Bitmap explosion;

    private int monster_health = 0;
    private int damage_to_hero = 0, damage_to_monster = 0;
    private boolean isBattling = false;
    private MonsterObject monster = null;
    private MonsterObject defeated_monster = null;

    private int frame = 0, battle_finish_frame = 0;
    private boolean hero_to_attack = true;
    private boolean show_explosion = false;

    BattleModule(Context context, GameAsset gm_asset, Avatar avatar){
        this.context = context;
        this.data = GameData.getInstance();
        this.avatar = avatar;
        this.explosion = Bitmap.createScaledBitmap(gm_asset.tiles.EXPLOSION,
                GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);

    }

    void setMonsterToBattle(MonsterObject monster, boolean hero_to_attack){
        this.monster = monster;
        defeated_monster = null;
        this.hero_to_attack = hero_to_attack;
        frame = 0;
        isBattling = true;

        int hero_attack = data.getTrueHeroAttack(monster);
        int hero_defense = data.defense;

        // The explosion is placed on the monster's grid cell, offset by the board ORIGIN, and draw
        // reuses this rect.
        int x = GameView.ORIGIN + this.monster.j*GameView.BLOCK_SIZE;
        int y = GameView.ORIGIN + this.monster.i*GameView.BLOCK_SIZE;
        screen_rect = new Rect(x, y, x + GameView.BLOCK_SIZE, y + GameView.BLOCK_SIZE);

        monster_health = this.monster.health;
        // Damage to the hero is clamped at zero, so a weak monster cannot heal the hero; when the
        // hero cannot hurt the monster, this case is only logged.
        damage_to_hero = Math.max(this.monster.attack - hero_defense, 0);
        damage_to_monster = hero_attack - this.monster.defense;

        if (damage_to_monster <= 0) {
            Log.e(bm_tag, "Cannot damage this monster!");
            Log.e(bm_tag, this.monster.dumpStatus());
        }
    }

    boolean getIsBattling(){
        // Keeps reporting true briefly after a win; e.g. a battle finishing at frame 70 still
        // reads as battling through frame 79.
        return isBattling || Math.abs(frame - battle_finish_frame) < PAUSE_AFTER_BATTLE;
    }

    /**
     * One-shot read: the field is cleared so each defeat is handled once.
     */
    MonsterObject getDefeatedMonster(){
        MonsterObject defeated = defeated_monster;
        defeated_monster = null;
        return defeated;
    }

    void update() {
        ++frame;
        if (isBattling && frame % FRAMES_PER_STRIKE == 0) {
            if (monster == null) {
                defeated_monster = null;
                isBattling = false;
                Log.e(bm_tag, "Battle target is null!");
                return;
            }

            doBattle();
        }
    }

    void draw(Canvas canvas) {
        if (!show_explosion) return;

        canvas.drawBitmap(explosion, sprite_rect, screen_rect, null);
    }


    private void doBattle(){
        // hero wins the battle if it is the monster's turn and the monster's health <= 0
        if (!hero_to_attack && monster_health <= 0){
            // Gold is awarded before finishBattle nulls monster, so the reward can still read
            // monster.gold; checking on the monster's turn lets the killing blow's explosion show
            // for one strike period.
            getGoldFromBattle();
            finishBattle();
            return;
        }

        // The hero's visibility takes the old toggle value before it flips, so the hero is hidden
        // exactly on strikes that show the explosion, and the sound plays on those strikes.
        avatar.setVisible(show_explosion);
        show_explosion = !show_explosion;
        if (show_explosion) SoundModule.getInstance().playSfx(context, R.raw.sfx_fight);

        if (hero_to_attack)
            monster_health -= damage_to_monster;
        else {
            // On a loss, battling stops without setting defeated_monster or battle_finish_frame,
            // so getDefeatedMonster returns null.
            data.health -= damage_to_hero;
            // check if health <= 0
            if (data.health <= 0){
                // defeated
                data.health = 0;
                defeated_monster = null;
                isBattling = false;
            }
        }

        hero_to_attack = !hero_to_attack;
    }


    private void finishBattle(){
        defeated_monster = monster;
        monster = null;
        isBattling = false;

        show_explosion = false;
        avatar.setVisible(true);
        // Recording the finish frame starts the pause window checked in getIsBattling.
        battle_finish_frame = frame;
    }


    private void getGoldFromBattle(){
        // A lucky coin doubles the reward; e.g. a 5-gold monster pays 10.
        int bonus = (data.lucky_coin <= 0)? 1 : 2;
        data.gold += monster.gold * bonus;
    }
}
