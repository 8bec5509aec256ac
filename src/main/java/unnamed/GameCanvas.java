/*
 * Runs the game's screen, loop and menus on one canvas. keyPressed and keyReleased turn key codes
 * into bits, and each tick takes the presses gathered since the last tick, so every check in one
 * tick sees the same keys. run calls tick under the canvas lock, then repaints and sleeps out the
 * rest of tickMillis; the screen field sends both tick and paint to the menu lists, the race or
 * the more-games pages. Before a TrackScreen is built, the static fields are filled with the race
 * setup: the track, the cars, their stats and the action buffers. Progress, sound and the best run
 * go to the record store in one fixed order, and load reads them back in that order.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's screen and loop. It holds the state the race files read, turns keys into key bits,
 * runs one tick every tickMillis milliseconds, and leads from the menu to races, challenges, replays
 * and the more-games pages.
 */
public final class GameCanvas extends Canvas implements Runnable {
    public static AnimationSet2 animator;
    public static TrackScreen track;
    public static int trackGroup;
    public static int trackVariant;
    public static int playerCar;
    /**
     * beginRace sets this to 1; at 5 the dialog is drawn, and a choose key ends the race.
     */
    public static int phase;
    /**
     * 6 for a free race and 2 for challenges; it sizes every per-car array.
     */
    public static int carCount;
    /**
     * 0 for a free race, 1 for a challenge or record challenge; only type 1 times can become the
     * best run.
     */
    public static int raceType;
    /**
     * The campaignRecords row of the current challenge, or -1; endRace can raise the level only
     * when this is 0 or more.
     */
    public static int campaignIndex = -1;
    public static boolean isReplay;
    /**
     * Set by digit key 7 (131072 is 0x400 << 7); beginRace clears it.
     */
    public static boolean useSecondItem;
    public static String[] competitorNames;
    public static int[] competitorTypes;
    public static int[] competitorLevels;
    public static int[] shownLevels;
    public static int[][] competitorStats;
    public static int[] finishTicks;
    public static int[] finishPlaces;
    /**
     * 5000 slots per car from prepare; a replay reuses these arrays as replayActions.
     */
    public static int[][] recordedActions;
    public static int[][] replayActions;
    /**
     * A replay does not call prepare, so it keeps the seed of the race it shows.
     */
    public static long raceSeed;
    /**
     * Ticks become time through this, so 620 ticks make 49600 ms, shown as 0:49.60.
     */
    public static int tickMillis = 80;
    /**
     * Counts every tick, even while the race is paused.
     */
    public static int animTick;
    public static String statusText;
    /**
     * Moves 3 pixels left per unpaused race tick; the text is dropped once tickerX + tickerWidth
     * falls below -120.
     */
    public static int tickerX;
    public static int tickerWidth;
    public static String[] dialogLines;
    public static int fontHeight;
    public static Image placeImage;
    public static Image digitsImage;

    /** Key bits: UP 1, DOWN 2, LEFT 4, RIGHT 8, FIRE 16, the soft keys 256 and 512, digit n 0x400 << n. */
    private static final int SOFT_KEYS = 768;
    /**
     * FIRE (16) or digit 5 (32768 is 0x400 << 5).
     */
    private static final int CHOOSE = 32784;
    private static int keysHeld;
    /**
     * Filled by the key events between ticks; tick moves it into keysPressed and clears it, so a
     * press counts for exactly one tick, even if the key was released before that tick.
     */
    private static int keysLatched;
    private static int keysPressed;
    /**
     * Set by a soft key during a race and by hideNotify; any fresh key press clears it.
     */
    private static boolean paused;

    /**
     * For the MENU screen, list actions are indexes into showMenu's full list of lines.
     */
    private static final int MENU = 0;
    private static final int TRACKS = 1;
    private static final int CHALLENGES = 2;
    private static final int RACE = 3;
    private static final int MORE_GAMES = 4;
    private static final String[] TRACK_NAMES = { "草原赛道", "沙漠赛道", "雪山赛道", "夜城赛道" };
    private static final String STORE_NAME = "racing";

    private final GameMIDlet midlet;
    private Thread thread;
    private int screen;
    private String[] menuLines;
    private int[] menuActions;
    private int selected;
    /** The saved best run: track, slot, time (also GameSettings.bestTime), level, then its actions. */
    private int[] bestRun;
    /**
     * The best run's action per tick, min(time + 1, 5000) entries; while it is null the menu hides
     * the record challenge.
     */
    private int[] bestActions;
    /**
     * Kept only in memory, so "watch replay" appears only after a race in this session.
     */
    private boolean hasReplay;

    /**
     * The helper is initialised before the font height is read. load runs before playback is
     * enabled, so a saved sound setting wins; with no store, sound stays on.
     */
    public GameCanvas(GameMIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        GameHelper.init();
        fontHeight = GameHelper.font.getHeight();
        animator = AnimationSet2.load("/game.ks");
        animator.loadFrames(null);
        placeImage = GameHelper.loadPngImage("/res/imgs/place");
        digitsImage = GameHelper.loadPngImage("/res/imgs/digits");
        GameSettings.soundOn = true;
        load();
        GameHelper.setTracks(new String[] { "menu", "race" });
        if (GameSettings.soundOn) {
            GameHelper.enablePlayback();
        }
        showMenu();
    }

    /**
     * A thread is made only when none is running; after stop, start makes a new one.
     */
    public final void start() {
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    /**
     * Clearing the field ends the run loop after its current tick, because the loop checks that it
     * is still the current thread.
     */
    public final void stop() {
        thread = null;
    }

    /**
     * tick runs under the same lock as paint, so a frame never shows half a tick. The sleep fills
     * out tickMillis with at least 1 ms: a 30 ms tick and paint leaves 50 ms.
     */
    public final void run() {
        while (thread == Thread.currentThread()) {
            long begin = System.currentTimeMillis();
            synchronized (this) {
                tick();
            }
            repaint();
            serviceRepaints();
            long rest = tickMillis - (System.currentTimeMillis() - begin);
            try {
                Thread.sleep(rest > 1L ? rest : 1L);
            } catch (InterruptedException e) {
            }
        }
    }

    private void tick() {
        keysPressed = keysLatched;
        keysLatched = 0;
        ++animTick;
        GameHelper.updatePlayback();
        switch (screen) {
        case RACE:
            tickRace();
            break;
        case MORE_GAMES:
            // 16388 is LEFT or digit 4; 65544 is RIGHT or digit 6.
            if (isKeyPressed(16388)) {
                MoreGameMenu.changePage(-1);
            } else if (isKeyPressed(65544)) {
                MoreGameMenu.changePage(1);
            } else if (isKeyPressed(CHOOSE)) {
                MoreGameMenu.openLink(midlet);
            } else if (isKeyPressed(SOFT_KEYS)) {
                MoreGameMenu.reset();
                showMenu();
            }
            break;
        default:
            tickMenu();
        }
    }

    private void tickRace() {
        // While paused, the press that resumes is spent on resuming, and the track is not updated,
        // so race ticks stand still.
        if (paused) {
            if (keysPressed != 0) {
                paused = false;
            }
            return;
        }
        // A soft key pauses rather than reaching the track this tick.
        if (isKeyPressed(SOFT_KEYS)) {
            paused = true;
            return;
        }
        if (isKeyPressed(131072)) {
            useSecondItem = true;
        }
        track.update();
        if (statusText != null) {
            tickerX -= 3;
            if (tickerX + tickerWidth < -120) {
                statusText = null;
            }
        }
        if (phase == 5 && isKeyPressed(CHOOSE)) {
            endRace();
        }
    }

    private void tickMenu() {
        // 4097 is UP or digit 2, and 262146 is DOWN or digit 8. The row wraps, so UP on row 0 of
        // three goes to row 2.
        if (isKeyPressed(4097)) {
            selected = (selected + menuLines.length - 1) % menuLines.length;
        } else if (isKeyPressed(262146)) {
            selected = (selected + 1) % menuLines.length;
        } else if (isKeyPressed(SOFT_KEYS) && screen != MENU) {
            showMenu();
        } else if (isKeyPressed(CHOOSE)) {
            // The row's action: a track group, a campaign row, or the main menu's original index.
            int action = menuActions[selected];
            if (screen == TRACKS) {
                startRace(action);
            } else if (screen == CHALLENGES) {
                startChallenge(action);
            } else {
                choose(action);
            }
        }
    }

    /**
     * The cases match showMenu's full list, so they stay fixed while rows are hidden; 6 and any
     * other value quit.
     */
    private void choose(int action) {
        switch (action) {
        case 0:
            String[] tracks = new String[TRACK_NAMES.length];
            int[] groups = new int[tracks.length];
            for (int i = 0; i < tracks.length; i++) {
                tracks[i] = TRACK_NAMES[i];
                groups[i] = i;
            }
            setList(TRACKS, tracks, groups);
            break;
        case 1:
            String[] rows = new String[Drawable.campaignRecords.length];
            int[] indexes = new int[rows.length];
            for (int i = 0; i < rows.length; i++) {
                String[] record = Drawable.campaignRecords[i];
                // Row text: name, level shown one higher, track name, and the time to beat from
                // ticks.
                rows[i] = new StringBuffer(record[0]).append(" Lv.").append(Integer.parseInt(record[3]) + 1).append(" ")
                        .append(TRACK_NAMES[Integer.parseInt(record[1])]).append(" ").append(timeText(Integer.parseInt(record[4]))).toString();
                indexes[i] = i;
            }
            setList(CHALLENGES, rows, indexes);
            break;
        case 2:
            startRecordChallenge();
            break;
        case 3:
            // Replays the last race with its arrays, cars and seed, feeding its recorded actions
            // back in; prepare is skipped for this.
            isReplay = true;
            replayActions = recordedActions;
            beginRace();
            break;
        case 4:
            // The new sound setting is saved at once.
            GameSettings.soundOn = !GameSettings.soundOn;
            if (GameSettings.soundOn) {
                GameHelper.enablePlayback();
                GameHelper.setTrackAndLoops(0, -1);
            } else {
                GameHelper.disablePlayback();
            }
            save();
            showMenu();
            break;
        case 5:
            MoreGameMenu.layoutMenu();
            screen = MORE_GAMES;
            break;
        default:
            // Saves, ends the loop, then closes the application.
            save();
            stop();
            midlet.notifyDestroyed();
        }
    }

    private void setList(int screen, String[] lines, int[] actions) {
        this.screen = screen;
        menuLines = lines;
        menuActions = actions;
        selected = 0;
    }

    /**
     * Lists only the shown entries and keeps each entry's original index as its action. With no
     * best run and no replay, five rows give actions {0, 1, 4, 5, 6}.
     */
    private void showMenu() {
        String[] lines = { "开始比赛", "挑战赛", "挑战纪录", "观看回放", GameSettings.soundOn ? "声音:开" : "声音:关", "更多游戏", "退出" };
        boolean[] shown = { true, true, bestActions != null, hasReplay, true, true, true };
        int count = 0;
        for (int i = 0; i < shown.length; i++) {
            count += shown[i] ? 1 : 0;
        }
        String[] menu = new String[count];
        int[] actions = new int[count];
        count = 0;
        for (int i = 0; i < shown.length; i++) {
            if (shown[i]) {
                menu[count] = lines[i];
                actions[count++] = i;
            }
        }
        setList(MENU, menu, actions);
        GameHelper.setTrackAndLoops(0, -1);
    }

    /**
     * The six-car race: the player starts last, the five computer drivers are the first five
     * campaign rows.
     */
    private void startRace(int group) {
        // Type 0, no campaign row, six cars; the player takes index 5, so cars 0 to 4 take the
        // first five campaign rows.
        prepare(group, 0, -1, 6);
        playerCar = carCount - 1;
        for (int i = 0; i < playerCar; i++) {
            setRecordDriver(i, Drawable.campaignRecords[i]);
        }
        setPlayer(playerCar, GameSettings.level);
        // The player's name is set to null after setPlayer.
        competitorNames[playerCar] = null;
        beginRace();
    }

    private void startChallenge(int index) {
        String[] record = Drawable.campaignRecords[index];
        // Type 1 on the row's track: the player is car 0 and the rival car 1.
        prepare(Integer.parseInt(record[1]), 1, index, 2);
        playerCar = 0;
        setPlayer(0, GameSettings.level);
        setRecordDriver(1, record);
        beginRace();
    }

    /**
     * The saved run drives again from its own slot, with the level it was driven at.
     */
    private void startRecordChallenge() {
        // Reached only from the menu, which shows this when bestActions exists. With slot 1 the
        // player takes car 0.
        int slot = bestRun[1];
        prepare(bestRun[0], 1, -1, 2);
        playerCar = 1 - slot;
        setPlayer(playerCar, GameSettings.level);
        setPlayer(slot, bestRun[3]);
        competitorNames[slot] = "纪录";
        GameSettings.bestTime = bestRun[2];
        // bestActions holds at most 5000 entries, so it fits the slot's 5000-entry buffer.
        System.arraycopy(bestActions, 0, recordedActions[slot], 0, bestActions.length);
        beginRace();
    }

    /**
     * Every race gets fresh per-car arrays, so nothing carries over from the race before.
     */
    private static void prepare(int group, int type, int campaign, int cars) {
        trackGroup = group;
        trackVariant = 0;
        raceType = type;
        campaignIndex = campaign;
        carCount = cars;
        isReplay = false;
        competitorNames = new String[cars];
        competitorTypes = new int[cars];
        competitorLevels = new int[cars];
        shownLevels = new int[cars];
        competitorStats = new int[cars][4];
        recordedActions = new int[cars][5000];
        raceSeed = System.currentTimeMillis();
    }

    /**
     * A campaign row: name, track, car type, level, time to beat, and the four stats as digits.
     */
    private static void setRecordDriver(int car, String[] record) {
        // The stats come from the digits of record[5]: "3343" gives {3, 3, 4, 3}.
        competitorNames[car] = record[0];
        competitorTypes[car] = Integer.parseInt(record[2]);
        competitorLevels[car] = Integer.parseInt(record[3]);
        shownLevels[car] = competitorLevels[car] + 1;
        for (int i = 0; i < 4; i++) {
            competitorStats[car][i] = record[5].charAt(i) - '0';
        }
    }

    /**
     * The player's car: every stat is 3 plus the level, up to 9.
     */
    private static void setPlayer(int car, int level) {
        // At level 5, the stats are 8, the level is capped to 3 and the shown level is 6; from
        // level 6 on, every stat stays 9.
        competitorNames[car] = "你";
        competitorTypes[car] = 0;
        competitorLevels[car] = Math.min(level, 3);
        shownLevels[car] = level + 1;
        for (int i = 0; i < 4; i++) {
            competitorStats[car][i] = Math.min(3 + level, 9);
        }
    }

    /**
     * Clears the per-race state and sets phase 1 before building the TrackScreen, after the
     * statics are filled.
     */
    private void beginRace() {
        finishTicks = new int[carCount];
        finishPlaces = new int[carCount];
        statusText = null;
        dialogLines = null;
        useSecondItem = false;
        paused = false;
        phase = 1;
        track = new TrackScreen();
        track.setup();
        screen = RACE;
        GameHelper.setTrackAndLoops(1, -1);
    }

    /**
     * Leaves the result: a won challenge raises the level, a vouched time that beats the best run
     * becomes the best run, and the race can be watched again.
     */
    private void endRace() {
        if (!isReplay) {
            // Only a challenge (campaign row 0 or more) whose banner sprite shows animation 92
            // raises the level.
            if (campaignIndex >= 0 && track.bannerSprite != null && track.bannerSprite.animationIndex == 92) {
                GameSettings.level++;
            }
            int time = finishTicks[playerCar];
            // Checksum.vouches comes first in the condition, so it is read and cleared after every
            // race that is not a replay. Only type 1 races that are strictly faster than the best
            // run are kept.
            if (Checksum.vouches(time) && raceType == 1 && (bestRun == null || time < bestRun[2])) {
                bestRun = new int[] { trackGroup, playerCar, time, shownLevels[playerCar] - 1 };
                // Ticks 0 to time are copied, capped at 5000: a time of 620 keeps 621 actions.
                bestActions = new int[Math.min(time + 1, 5000)];
                System.arraycopy(recordedActions[playerCar], 0, bestActions, 0, bestActions.length);
                GameSettings.bestTime = time;
            }
            hasReplay = true;
            save();
        }
        // The track is released and dropped before the menu returns.
        track.release();
        track = null;
        statusText = null;
        dialogLines = null;
        showMenu();
    }

    /**
     * Reads in save's order: sound, {score, level}, the best run, its actions. If no store opens,
     * the defaults stay; the store is closed either way.
     */
    private void load() {
        if (RecordStorage.openStore(STORE_NAME)) {
            RecordStorage.load();
            GameSettings.soundOn = RecordStorage.nextBooleanArray()[0];
            int[] progress = RecordStorage.nextIntArray();
            GameSettings.score = progress[0];
            GameSettings.level = progress[1];
            bestRun = RecordStorage.nextIntArray();
            bestActions = RecordStorage.nextIntArray();
            // bestTime follows the loaded best run only when there is one.
            if (bestRun != null) {
                GameSettings.bestTime = bestRun[2];
            }
        }
        RecordStorage.close();
    }

    /**
     * Writes in the order load reads. On failure an alert shows, then this canvas returns.
     */
    private void save() {
        RecordStorage.openStore(STORE_NAME);
        RecordStorage.addBooleanArray(new boolean[] { GameSettings.soundOn });
        RecordStorage.addIntArray(new int[] { GameSettings.score, GameSettings.level });
        RecordStorage.addIntArray(bestRun);
        RecordStorage.addIntArray(bestActions);
        if (!RecordStorage.save()) {
            Display.getDisplay(midlet).setCurrent(new Alert(null, "保存失败", null, AlertType.ERROR), this);
        }
        RecordStorage.close();
    }

    /**
     * Draws on a fixed 240 x 320 area. The ticker is clipped to the layout[48..51] box and starts
     * at its centre plus tickerX; the pause box is drawn over the dialog.
     */
    protected final synchronized void paint(Graphics g) {
        GameHelper.screenGraphics = g;
        g.setFont(GameHelper.font);
        g.setClip(0, 0, 240, 320);
        if (screen == RACE) {
            track.render(g);
            if (statusText != null) {
                g.setClip(TrackScreen.layout[48], TrackScreen.layout[49], TrackScreen.layout[50], TrackScreen.layout[51]);
                GameHelper.fillRectangle(g, TrackScreen.layout[48], TrackScreen.layout[49], TrackScreen.layout[50], TrackScreen.layout[51], 0x202040);
                GameHelper.drawTextOn(g, statusText, TrackScreen.layout[48] + TrackScreen.layout[50] / 2 + tickerX, TrackScreen.layout[49] + (TrackScreen.layout[51] - fontHeight) / 2, 0xffffff);
                g.setClip(0, 0, 240, 320);
            }
            if (phase == 5 && dialogLines != null) {
                drawBorderedList(g, 50, 200, 140, dialogLines.length * (fontHeight + 4) + 12, dialogLines, -1);
            }
            if (paused) {
                drawBorderedList(g, 70, 140, 100, fontHeight + 16, new String[] { "暂停" }, -1);
            }
            return;
        }
        GameHelper.fillRectangle(g, 0, 0, 240, 320, 0x102040);
        if (screen == MORE_GAMES) {
            MoreGameMenu.draw(0xffffff);
            return;
        }
        // The menu box is centred: 7 rows with a 16-pixel font give 152 pixels, drawn from y 84.
        int height = menuLines.length * (fontHeight + 4) + 12;
        drawBorderedList(g, 30, (320 - height) / 2, 180, height, menuLines, selected);
    }

    /**
     * Sets the bit in both sets; keyReleased clears only keysHeld, so a short tap still reaches
     * the next tick.
     */
    protected final void keyPressed(int keyCode) {
        int bit = keyBit(keyCode);
        keysHeld |= bit;
        keysLatched |= bit;
    }

    protected final void keyReleased(int keyCode) {
        keysHeld &= ~keyBit(keyCode);
    }

    /**
     * Hiding the canvas pauses it; a key press resumes.
     */
    protected final void hideNotify() {
        paused = true;
    }

    /**
     * Digit keys are checked first, so they never become game actions here. Codes -6 and -7 are
     * the soft keys, and an unknown key gives 0.
     */
    private int keyBit(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 0x400 << (keyCode - KEY_NUM0);
        }
        if (keyCode == -6 || keyCode == -7) {
            return keyCode == -6 ? 256 : 512;
        }
        switch (getGameAction(keyCode)) {
        case UP:
            return 1;
        case DOWN:
            return 2;
        case LEFT:
            return 4;
        case RIGHT:
            return 8;
        case FIRE:
            return 16;
        default:
            return 0;
        }
    }

    /** True when a key of the mask went down since the last tick. */
    public static final boolean isKeyPressed(int mask) {
        return (keysPressed & mask) != 0;
    }

    /** True while a key of the mask is held. */
    public static final boolean isKeyDown(int mask) {
        return (keysHeld & mask) != 0;
    }

    public static final boolean isPaused() {
        return paused;
    }

    /**
     * Draws the values with the small digit strip, each padded to digits places, joined by glyph
     * 10 + separator (10 is ':', 11 is '/').
     */
    public static final void drawIntSeries(Graphics g, int x, int y, int[] values, int digits, int separator, int anchor) {
        // count starts at one separator per gap. Values {1, 5} with 2 digits and separator 0 give
        // glyphs {0, 1, 10, 0, 5}, in 7-pixel cells with no gap.
        String[] texts = new String[values.length];
        int count = values.length - 1;
        for (int i = 0; i < values.length; i++) {
            texts[i] = String.valueOf(values[i]);
            count += Math.max(digits, texts[i].length());
        }
        int[] glyphs = new int[count];
        count = 0;
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                glyphs[count++] = 10 + separator;
            }
            for (int j = texts[i].length(); j < digits; j++) {
                glyphs[count++] = 0;
            }
            for (int j = 0; j < texts[i].length(); j++) {
                glyphs[count++] = texts[i].charAt(j) - '0';
            }
        }
        drawDigitSequence(g, x, y, digitsImage, 7, glyphs, 0, anchor);
    }

    /**
     * Draws glyphs cut from a strip of glyphWidth-wide cells, gap pixels apart, from x (anchor
     * LEFT), about x (HCENTER) or up to x (RIGHT), top at y.
     */
    public static final void drawDigitSequence(Graphics g, int x, int y, Image strip, int glyphWidth, int[] glyphs, int gap, int anchor) {
        // Five 7-pixel glyphs with no gap make 35 pixels; HCENTER then moves x left by 17.
        int width = glyphs.length * (glyphWidth + gap) - gap;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        for (int i = 0; i < glyphs.length; i++) {
            int left = x + i * (glyphWidth + gap);
            // Clipped to one cell, the strip is drawn shifted left, so glyph 3 comes from the
            // strip placed at left - 21.
            g.setClip(left, y, glyphWidth, strip.getHeight());
            g.drawImage(strip, left - glyphs[i] * glyphWidth, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setClip(0, 0, 240, 320);
    }

    /**
     * Minutes, seconds and hundredths of ms, the first parts + 1 of them.
     */
    public static final int[] splitTime(int ms, int parts) {
        // 49600 ms gives {0, 49, 60}; parts + 1 must be 3 or less.
        int[] all = { ms / 60000, ms / 1000 % 60, ms / 10 % 100 };
        int[] result = new int[parts + 1];
        System.arraycopy(all, 0, result, 0, result.length);
        return result;
    }

    private static String timeText(int ticks) {
        // Seconds and hundredths are padded to two digits.
        int[] time = splitTime(ticks * tickMillis, 2);
        return new StringBuffer().append(time[0]).append(time[1] < 10 ? ":0" : ":").append(time[1]).append(time[2] < 10 ? ".0" : ".").append(time[2]).toString();
    }

    /**
     * The sprint meter: a bar max pixels wide centred on (x, y), filled up to value.
     */
    public static final void drawPanel(Graphics g, int x, int y, int max, int value) {
        // A value of 75 on a 60-pixel bar fills 60, and the full bar turns yellow.
        int fill = Math.max(0, Math.min(value, max));
        GameHelper.fillRectangle(g, x - max / 2, y - 4, max, 8, 0x303030);
        GameHelper.fillRectangle(g, x - max / 2, y - 4, fill, 8, fill == max ? 0xffe000 : 0xff8000);
        GameHelper.drawRectOutline(g, x - max / 2 - 1, y - 5, max + 1, 9, 0xffffff);
    }

    /**
     * Text centred on x with its top at y, ringed in the outline colour.
     */
    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int colour, int outlineColour) {
        g.setFont(GameHelper.font);
        g.setColor(outlineColour);
        // Nine draws in the outline colour, the centre included, then the text colour on top.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                g.drawString(text, x + dx, y + dy, Graphics.TOP | Graphics.HCENTER);
            }
        }
        g.setColor(colour);
        g.drawString(text, x, y, Graphics.TOP | Graphics.HCENTER);
    }

    /**
     * The game's framed box: white inside, a blue frame, the lines centred and the selected one
     * highlighted.
     */
    public static final void drawBorderedList(Graphics g, int x, int y, int w, int h, String[] lines, int selected) {
        GameHelper.fillRectangle(g, x, y, w, h, 0xffffff);
        GameHelper.drawRectOutline(g, x, y, w - 1, h - 1, 0x203080);
        GameHelper.drawRectOutline(g, x + 1, y + 1, w - 3, h - 3, 0x203080);
        if (lines == null) {
            return;
        }
        g.setFont(GameHelper.font);
        for (int i = 0; i < lines.length; i++) {
            // Rows are fontHeight + 4 high, starting 6 pixels below the top; a selected value of
            // -1 highlights none.
            int top = y + 6 + i * (fontHeight + 4);
            if (i == selected) {
                GameHelper.fillRectangle(g, x + 4, top, w - 8, fontHeight + 4, 0xffd040);
            }
            g.setColor(0);
            g.drawString(lines[i], x + w / 2, top + 2, Graphics.TOP | Graphics.HCENTER);
        }
    }

    /**
     * A tenth of the ticks left under 5000, times the track number.
     */
    public static final int computeScore(int group, int ticks) {
        // Group 1 at 620 ticks scores 4380 * 2 / 10 = 876; 5000 ticks or more score 0.
        return Math.max(0, 5000 - ticks) * (group + 1) / 10;
    }
}
