/*
 * Stores the user's ID cards as JSON rows tagged with a user id, and reads them back as model
 * objects. The user id is kept in the static currentUserId, which getInstance and getCardsCursor
 * reload from SecurePrefs. saveCards uses whatever value is there, so getInstance has to run
 * before saving. saveCards clears the table and writes each card through serializeCard; reading
 * goes through getCardsCursor and then cursorToCards.
 */
package app.storage;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.rennetra.model.IdCardDBModel;

import java.util.ArrayList;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import database.AppDatabase;
import app.util.SecurePrefs;

public class UserIdCardsTable  extends DbTable {
    /**
     * These column names are public, static and not final; they feed the CREATE statement and
     * every selection, so changing one changes the schema and the queries together.
     */
    public static String userIdColumn = "user_id";
    public static String cardIdColumn = "card_id";

    private static UserIdCardsTable instance;
    /**
     * Shared by all callers. An unset USER_ID reads as the empty string, and nullToEmpty turns
     * null into the empty string before the id is written or queried.
     */
    private static String currentUserId;

    private UserIdCardsTable () {

    }

    /**
     * Passes no where clause, so it deletes the rows of every user, not only the current one.
     */
    public static void deleteAllCards() {
        try {
            AppDatabase database = AppDatabase.getInstance();
            database.delete("user_id_cards", null, null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public static UserIdCardsTable getInstance () {
        if (instance == null) {
            instance = new UserIdCardsTable();
        }
        // Refreshed on every call, so a user change in SecurePrefs is picked up the next time the
        // instance is fetched.
        currentUserId = SecurePrefs.getInstance().getString("USER_ID", "");
        return instance;
    }

    /**
     * Returns null for empty input or when parsing throws JsonSyntaxException.
     */
    public static IdCardDBModel.IdCards parseCard(String data) {
        // Only JsonSyntaxException is caught; any other exception thrown while parsing reaches the
        // caller.
        try {
            if (!TextUtils.isEmpty(data)) {
                return new Gson().fromJson(data, IdCardDBModel.IdCards.class);
            }
        } catch (JsonSyntaxException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return null;
    }

    public String createTableSql() {
        return "CREATE TABLE IF NOT EXISTS user_id_cards (" +
                "_id integer primary key autoincrement," +
                "" + userIdColumn + " TEXT NOT NULL, " +
                cardIdColumn + " TEXT NOT NULL, " +
                "card_title TEXT NOT NULL, " +
                "card_data TEXT NOT NULL " +
                ")";
    }



    private boolean cardExists (String userId, String cardId) {
        int count = 0;
        AppDatabase database = AppDatabase.getInstance();
        String selection = userIdColumn + "=? AND " + cardIdColumn + "=?";

        String[] values = new String[] {userId, cardId};

        Cursor cursor = database.query("user_id_cards", null,
                selection, values, null, null,
                null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    public String nullToEmpty(String value) {
        return (TextUtils.isEmpty(value) ? "" : value);
    }

    /**
     * Returns the empty string for a null card or a failed serialization, which still satisfies
     * the NOT NULL card_data column. cursorToCards later skips such rows, because parseCard
     * returns null for empty data.
     */
    public String serializeCard (IdCardDBModel.IdCards card) {
        if (card != null) {
            try {
                return new Gson().toJsonTree(card).toString();
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                return "";
            }
        }
        return "";
    }

    public void saveCards (IdCardDBModel cardsModel) {
        // This runs before the empty check, so passing null or an empty list clears every stored
        // card.
        deleteAllCards();
        if (cardsModel == null || cardsModel.getIdCards().size() <= 0) {
            return;
        }
        try {
            ArrayList<IdCardDBModel.IdCards> cards = cardsModel.getIdCards();

            for (int i = 0; i < cards.size(); i++) {
                try {
                    ContentValues values = new ContentValues();
                    values.put(userIdColumn, nullToEmpty(currentUserId));
                    values.put(cardIdColumn, nullToEmpty("" + cards.get(i).getId()));
                    values.put("card_title", nullToEmpty(cards.get(i).getName()));
                    values.put("card_data", nullToEmpty(serializeCard(cards.get(i))));
                    // After the wipe above, this finds a row only when the list repeats a card id.
                    // For example, two cards with id 7 give one insert and then an update that
                    // overwrites it, leaving one row.
                    boolean exists = cardExists(nullToEmpty(currentUserId),
                            nullToEmpty(""+ cards.get(i).getId()));
                    if (!exists) {
                        AppDatabase database = AppDatabase.getInstance();
                        database.insert("user_id_cards", null, values);
                    } else {
                        AppDatabase database = AppDatabase.getInstance();
                        String where =
                                userIdColumn +"=? AND " + cardIdColumn +"=?";
                        String[] whereValues =
                                new String[] {nullToEmpty(currentUserId),
                                        nullToEmpty(""+ cards.get(i).getId())};
                        database.update("user_id_cards", values, where, whereValues);
                    }
                } catch (Exception e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns the current user's cards sorted by card_id descending. card_id is TEXT, so the order
     * is textual: "9" comes before "10". The cursor is left on its first row when there is one,
     * and the caller must close it.
     */
    public synchronized Cursor getCardsCursor() {
        // reload the current user id before querying its cards
        currentUserId = SecurePrefs.getInstance().getString("USER_ID", "");
        String[] columns = new String[] {userIdColumn, cardIdColumn, "card_title", "card_data"};
        String sort = cardIdColumn + " DESC";
        String selection = userIdColumn + " = ?";
        String[] selectionArgs = new String[] {nullToEmpty(currentUserId)};
        Cursor cursor = AppDatabase.getInstance().query("user_id_cards", columns,
                selection, selectionArgs, null, null, sort);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
        }
        return cursor;
    }

    /**
     * Parses the card_data of every row and skips rows that fail to parse. getColumnIndexOrThrow
     * throws if the cursor lacks card_data. The cursor is rewound to its first row and is not
     * closed here.
     */
    public static ArrayList<IdCardDBModel.IdCards> cursorToCards(Cursor cursor) {
        ArrayList<IdCardDBModel.IdCards> cards = new ArrayList<>();
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            do {
                String data = cursor.getString(cursor.getColumnIndexOrThrow("card_data"));
                IdCardDBModel.IdCards card = parseCard(data);
                if (card != null) {
                    cards.add(card);
                }
            } while (cursor.moveToNext());
        }
        return cards;
    }

}
