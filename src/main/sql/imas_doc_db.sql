-- The documents' database, bundled and copied by SplashActivity on the first start; no table is read from it.
PRAGMA user_version = 1;
