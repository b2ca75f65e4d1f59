/*
 * Holds a single process-wide user profile that Instance creates lazily under a lock and fills
 * from the first row UserSQLiteDB.fetchUser returns. Readers use the accessors. Update replaces
 * the editable fields and calls Save, which writes every field, including DealerRange, back
 * through UpdateUser. Refresh re-reads the stored row, and Load maps its columns onto the fields.
 * When the table has no row, the in-memory values stay as they were.
 */
package com.lorriza.apph.entities;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import com.lorriza.apph.SQLite.UserSQLiteDB;

public class User {
    protected static final Object lock = new Object();
    protected static User m_objInstance = null;
    protected Context m_objContext;

    /**
     * Stays at 100 until Load reads u_dealer_range. Save persists it, but Update never changes it.
     */
    public int DealerRange=100;

    private String m_sNome;
    private String m_sCognome;
    private String m_sCitta;
    private String m_sCountry;
    private String m_sEmail;
    private int m_iCountryID;
    private String m_sLang;
    private String m_sLangID;
    private String m_sDistance;

    public enum Selection
    {
        All,
        Dealer,
        Service
    }

    /**
     * Not stored by Save, and reset to All on every Load.
     */
    public Selection MapSelection;

    /**
     * Defaults apply only when the table has no row yet. Otherwise Refresh overwrites them.
     */
    protected User(Context ctx)
    {
        this.m_objContext = ctx;
        m_sNome = "";
        m_sCognome = "";
        m_sCitta = "";
        m_sCountry = "";
        m_sEmail = "";
        m_sDistance = "Km";
        MapSelection = Selection.All;
        // Runs inside Instance's synchronized block, so the first caller waits for the database
        // read.
        Refresh();
    }

    public String Cognome()
    {
        return m_sCognome;
    }

    public String Nome()
    {
        return m_sNome;
    }

    public String Email()
    {
        return m_sEmail;
    }

    public String Citta()
    {
        return m_sCitta;
    }

    public int CountryID()
    {
        return m_iCountryID;
    }

    public String Country()
    {
        return m_sCountry;
    }

    public String Language()
    {
        return m_sLang;
    }

    public String LangID()
    {
        return m_sLangID;
    }

    public String DistanceUM() { return m_sDistance; }

    /**
     * Only the first call's Context is kept; contexts passed later are ignored because the
     * instance already exists.
     */
    public static User Instance(Context ctx)
    {
        synchronized (lock)
        {
            if (m_objInstance == null) {
                m_objInstance = new User(ctx);
            }
            return m_objInstance;
        }
    }

    /**
     * Expects every named column in the cursor; getColumnIndex returns -1 for a missing name, and
     * the read then fails, which Refresh catches and logs.
     */
    protected void Load(Cursor c)
    {
        this.m_sCognome = c.getString(c.getColumnIndex("u_cognome"));
        this.m_sNome = c.getString(c.getColumnIndex("u_nome"));
        this.m_sEmail = c.getString(c.getColumnIndex("u_mail"));
        this.m_sCitta = c.getString(c.getColumnIndex("u_citta"));
        this.m_iCountryID = c.getInt(c.getColumnIndex("u_country_id"));
        this.m_sCountry = c.getString(c.getColumnIndex("u_country_label"));
        this.m_sLang = c.getString(c.getColumnIndex("u_lang_label"));
        this.m_sLangID = c.getString(c.getColumnIndex("u_lang"));
        this.DealerRange = c.getInt(c.getColumnIndex("u_dealer_range"));
        this.m_sDistance = c.getString(c.getColumnIndex("u_distance_um"));
        this.MapSelection = Selection.All;
    }

    /**
     * Passes the country ID as an int here, but Save hands it to UpdateUser as a string.
     */
    public void Update(String name, String surname, String email, String city, String lang_id, String language, int country_id, String country, String distance) {
        this.m_sNome = name;
        this.m_sCognome = surname;
        this.m_sEmail = email;
        this.m_sCitta = city;
        this.m_sLangID = lang_id;
        this.m_sLang = language;
        this.m_iCountryID = country_id;
        this.m_sCountry = country;
        this.m_sDistance = distance;
        Save();
    }

    public void Save()
    {
        UserSQLiteDB.Instance(this.m_objContext).UpdateUser(m_sNome,m_sCognome,m_sCitta,m_sEmail,m_sCountry,String.valueOf(m_iCountryID),m_sLangID,m_sLang,DealerRange, m_sDistance);
    }

    /**
     * Any exception, including one from opening the database, is only logged, so the fields keep
     * their previous values.
     */
    public void Refresh()
    {
        try
        {
            Cursor c = UserSQLiteDB.Instance(m_objContext).fetchUser();
            if(c.moveToFirst())
            {
                Load(c);
            }
            c.close();
        }
        catch (Exception e)
        {
            Log.e("Error", e.toString());
        }
    }

}
