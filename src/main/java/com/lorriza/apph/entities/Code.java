/*
 * Shared constants: integer codes for screens, requests and results, plus server addresses and
 * on-device folders. The server paths are mutable statics that setUrl derives from one base. They
 * stay empty until setUrl runs and then follow its latest call. The app folders are fixed and
 * built from _APP_FOLDERROOT.
 */
package com.lorriza.apph.entities;

public class Code 
{
	public final static int		MENU						= 0;
	public final static int		CARS						= 1;
	public final static int		PERSONALDATA				= 2;
	public final static int		DEALERS						= 3;
	public final static int		CONTACTS					= 4;
	public final static int		PUBS						= 5;
	public final static int		MAINTENANCES				= 6;
	public final static int		SOCIAL						= 7;
	
	public final static int		MODELYEAR					= 10;
	public final static int		MODEL						= 11;
	public final static int		GEAR						= 12;
	public final static int		MARKET						= 13;
	public final static int		PLATE						= 14;
	
	
	public final static int		COUNTRY						= 20;

    public final static int     LANGUAGE                    = 50;
    public final static int     DOWNLOAD                    = 51;
    public final static int     MAINTENANCE_DOWNLOAD        = 52;
    public final static int     PARAGRAPH                   = 53;
    public final static int     WEBPAGE                     = 54;
    public final static int     SEARCH                      = 55;
    public final static int     PUB_DELETE                  = 56;

    public final static int		OPERATION					= 60;

	public final static int		MAP							= 30;
	public final static int		RANGE						= 31;
	public final static int		SELECTION					= 32;
	public final static int		LIST						= 33;
	public final static int		DETAILS						= 34;
	public final static int		ROUTE						= 35;
	
	public final static int		DIALOG_TASKING				= 10000;

    public final static int		MODEL_UPDATE				= 100;

    public final static int		RESULT_BACK					= 999;
    public final static int		RESULT_INDEX				= 101;
    public final static int		RESULT_DASHBOARD			= 102;
    public final static int		RESULT_TECHSPECS			= 103;
    public final static int		RESULT_DRIVE				= 104;
    
	public final static String 	_SRV_URL_TW					= "https://notify.carmaker.example/";
	/**
	 * Built once, when the class loads, from the fixed notify base, unlike the _SRV_ paths that
	 * setUrl sets.
	 */
	public final static String 	_SRV_WEBPAGE_TIPS_TW		= _SRV_URL_TW + "_mobileNotify.php";
    /**
     * setUrl does not read these two bases; it takes its base as an argument.
     */
    public static String        _SRV_URL_                   = "http://docs.carmaker.example/";
    public static String        _SRV_URL_S                  = "https://docs.carmaker.example/";
    /**
     * Empty until setUrl assigns the base that all the derived server paths share.
     */
    public static String        _SRV_URL                    = "";

    public final static String 	_WEB_PAGE					= "http://www.carmaker.example";
    public final static String 	_WEB_MAPURL					= "http://maps.google.com/maps?";
    public final static String 	_WEB_HISTORYURL				= "http://corporate.carmaker.example/history/index.php?country=";

    public static String        _SRV_WEBPAGE                = "";
    public static String        _SRV_FOLDERARDB             = "";
    public static String        _SRV_FOLDERPUB              = "";
    public static String        _SRV_FOLDERIMG              = "";
    public static String        _SRV_FOLDERGLOBAL           = "";
	
    public final static String 	_APP_FOLDERROOT				= "/data/data/com.lorriza.apph/";
	public final static String 	_APP_FOLDERNAMESPACE		= "com.lorriza.apph/";
	public final static String 	_APP_FOLDERDB				= _APP_FOLDERROOT + "databases/";
	public final static String 	_APP_FOLDERARDB				= _APP_FOLDERROOT + "ARDB/";
	public final static String 	_APP_FOLDERPUBS				= _APP_FOLDERROOT + "pubs/";
	/**
	 * Car.Store copies car images and logos within this folder.
	 */
	public final static String 	_APP_FOLDERIMAGES			= _APP_FOLDERROOT + "images/";
	public final static String 	_APP_FOLDERHISTORY			= _APP_FOLDERROOT + "history/";

    /**
     * Each derived path is the base plus a suffix with no leading slash, so the base needs a
     * trailing slash; for example, base B gives the publication folder B followed by "pub/".
     */
    public static void setUrl(String p_sUrl)
	{
	    _SRV_URL = p_sUrl;
        _SRV_WEBPAGE                = _SRV_URL + "_mobile.php";
        _SRV_FOLDERARDB             = _SRV_URL + "ardb/";
        _SRV_FOLDERPUB              = _SRV_URL + "pub/";
        _SRV_FOLDERIMG              = _SRV_URL + "car_png/";
        _SRV_FOLDERGLOBAL           = _SRV_URL + "global/";
	}
}
