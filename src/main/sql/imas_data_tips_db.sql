-- The tips read so far, bundled and copied by SplashActivity on the first start.
PRAGMA user_version = 1;
CREATE TABLE READ_TIPS (ID_TIPS INTEGER, READ INTEGER NOT NULL DEFAULT 0);
