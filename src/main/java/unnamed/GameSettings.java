/*
 * Holds game state as public static fields that any code reads and writes directly, with no
 * instance. No initial values are given, so arrays and strings start null, numbers at zero and
 * flags false until some code assigns them.
 */
package unnamed;

public final class GameSettings {
  public static boolean soundOn;
  public static int score;
  public static int lives;
  public static boolean gameOver;
  public static int level;
  public static String playerName;
  public static boolean[] keysDown;
  public static boolean[] keysPressed;
  public static int timer;
  public static String message;
  public static int countdown;
  public static int stage;
  public static int bonus;
  public static int[] scores;
  public static boolean[] pausedFlags;
  public static boolean[] hiddenFlags;
  public static String[][] labels;
  public static int cursorRow;
  public static int cursorColumn;
  public static String title;
  public static int spawnCount;
  public static int maxHealth;
  public static int currentHealth;
  public static int bestTime;
  public static int gridHeight;
  public static int speedLevel;
  public static boolean muted;
}
