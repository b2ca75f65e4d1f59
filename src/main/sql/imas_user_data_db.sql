-- The user's database, bundled and copied by SplashActivity on the first start.
PRAGMA user_version = 1;
CREATE TABLE utente (u_nome TEXT, u_cognome TEXT, u_citta TEXT, u_mail TEXT, u_lang TEXT, u_lang_label TEXT,
  u_country_id INTEGER, u_country_label TEXT, u_dealer_range INTEGER, u_distance_um TEXT);
CREATE TABLE db_info (fld_table TEXT, fld_name TEXT, fld_ord INTEGER, fld_type TEXT, fld_default TEXT);
CREATE TABLE update_check (global_db_curr_version TEXT, global_db_last_version TEXT, global_db_obsolete INTEGER,
  update_check_data TEXT);
INSERT INTO update_check VALUES ('20150907175912', '', 0, '2015:09:07:17:59:12');
CREATE TABLE car (car_id INTEGER PRIMARY KEY, car_model_label TEXT, car_my INTEGER, car_targa TEXT, car_vin TEXT,
  car_immatr TEXT, car_vettura TEXT, car_eng_label TEXT, car_eng INTEGER, car_opt_label TEXT, car_opt TEXT,
  car_gear INTEGER, car_cat_id INTEGER, car_mercato TEXT, car_ctry TEXT, car_ctry_id INTEGER, car_update_docs TEXT,
  car_selected TEXT);
CREATE TABLE car_pub (cp_car_id INTEGER, cp_pub_sigla TEXT NOT NULL, cp_pub_code TEXT NOT NULL DEFAULT '',
  cp_pub_last_version TEXT, cp_pub_curr_version TEXT, cp_label_it TEXT, cp_label_en TEXT, cp_label_de TEXT,
  cp_label_fr TEXT, cp_label_es TEXT, cp_label_zh TEXT, cp_label_ja TEXT, cp_pub_obsolete INTEGER DEFAULT 0,
  cp_pub_downloading INTEGER DEFAULT 0);
CREATE TABLE maintenance (m_car_id INTEGER, m_id TEXT, m_main_pub_id TEXT, m_cat_id INTEGER, m_country_id INTEGER,
  m_ord INTEGER, m_sigla INTEGER, m_km INTEGER, m_mesi INTEGER, m_sigla_diz_id INTEGER, m_operation_diz_id INTEGER,
  m_note_diz_id INTEGER, m_optional TEXT, m_tipo TEXT, m_done TEXT);
