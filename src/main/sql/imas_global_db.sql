-- The global database (languages, countries, dealers, labels, customer care), bundled and copied by
-- SplashActivity. Made-up data.
PRAGMA user_version = 1;
CREATE TABLE lang (lang_label TEXT NOT NULL, lang_short TEXT NOT NULL);
INSERT INTO lang VALUES ('Italiano','IT'), ('English','EN'), ('Français','FR'), ('Deutsch','DE'), ('Español','ES'),
  ('中文','ZH'), ('日本語','JA'), ('한국어','KO');
CREATE TABLE country (country_id INTEGER NOT NULL, country_it TEXT NOT NULL, country_en TEXT NOT NULL,
  country_fr TEXT NOT NULL, country_de TEXT NOT NULL, country_es TEXT NOT NULL, country_zh TEXT NOT NULL,
  country_ja TEXT NOT NULL, country_ko TEXT NOT NULL, country_mk TEXT);
INSERT INTO country VALUES
  (1,   'Stati Uniti', 'United States', 'États-Unis', 'Vereinigte Staaten', 'Estados Unidos', '美国', 'アメリカ', '미국', 'US'),
  (10,  'Italia', 'Italy', 'Italie', 'Italien', 'Italia', '意大利', 'イタリア', '이탈리아', 'EU'),
  (20,  'Germania', 'Germany', 'Allemagne', 'Deutschland', 'Alemania', '德国', 'ドイツ', '독일', 'EU'),
  (30,  'Francia', 'France', 'France', 'Frankreich', 'Francia', '法国', 'フランス', '프랑스', 'EU'),
  (40,  'Spagna', 'Spain', 'Espagne', 'Spanien', 'España', '西班牙', 'スペイン', '스페인', 'EU'),
  (50,  'Svizzera', 'Switzerland', 'Suisse', 'Schweiz', 'Suiza', '瑞士', 'スイス', '스위스', 'CH'),
  (81,  'Liberia', 'Liberia', 'Liberia', 'Liberia', 'Liberia', '利比里亚', 'リベリア', '라이베리아', 'US'),
  (155, 'Regno Unito', 'United Kingdom', 'Royaume-Uni', 'Vereinigtes Königreich', 'Reino Unido', '英国', 'イギリス', '영국', 'UK');
CREATE TABLE dealer (d_master_code TEXT, d_dealership_code TEXT, d_service TEXT NOT NULL, d_dealership TEXT NOT NULL,
  d_name TEXT, d_address TEXT, d_cap TEXT, d_city TEXT, d_country TEXT, d_phone TEXT, d_fax TEXT, d_mail TEXT,
  d_latitude REAL, d_longitude REAL, d_trading_name TEXT);
CREATE TABLE diz_pub_label (diz_id TEXT, diz_lang TEXT, diz_label TEXT);
INSERT INTO diz_pub_label VALUES
  ('LUM','IT','Libretto uso e manutenzione'), ('LUM','EN','Owner''s manual'), ('LUM','FR','Manuel du propriétaire'),
  ('LUM','DE','Betriebsanleitung'), ('LUM','ES','Manual del propietario'), ('LUM','ZH','用户手册'),
  ('LUM','JA','取扱説明書'), ('LUM','KO','사용설명서'),
  ('MTC','IT','Guida rapida'), ('MTC','EN','Quick guide'), ('MTC','FR','Guide rapide'), ('MTC','DE','Kurzanleitung'),
  ('MTC','ES','Guía rápida'), ('MTC','ZH','快速指南'), ('MTC','JA','クイックガイド'), ('MTC','KO','빠른 안내');
CREATE TABLE diz_mnt_label (diz_id INTEGER, diz_lang TEXT, diz_label TEXT);
CREATE TABLE country_header (ch_header TEXT);
INSERT INTO country_header VALUES ('ko');
CREATE TABLE customer_care (cc_country INTEGER, cc_lang_label TEXT, cc_country_iso TEXT NOT NULL,
  cc_ra_green TEXT NOT NULL, cc_ra_payment TEXT NOT NULL, cc_phone TEXT NOT NULL, cc_mail TEXT NOT NULL);
-- cc_country: country id (the car's); cc_country_iso: the phone network's country; 'NO': no such contact.
-- The United Kingdom is a "card" country: a free (green) roadside number and a paid (black) one.
INSERT INTO customer_care VALUES
  (10,  'Italiano', 'IT', 'NO', '+39 02 0000 0002', '+39 02 0000 0001', 'care.it@customer-care.example'),
  (10,  'Italiano', 'IT', 'NO', 'NO', '+39 06 0000 0003', 'NO'),
  (20,  'Deutsch',  'DE', 'NO', 'NO', '+49 30 0000 0001', 'care.de@customer-care.example'),
  (30,  'Français', 'FR', 'NO', '+33 1 00 00 00 02', '+33 1 00 00 00 01', 'care.fr@customer-care.example'),
  (50,  'Deutsch',  'CH', 'NO', '+41 44 000 00 02', '+41 44 000 00 01', 'care.ch@customer-care.example'),
  (155, 'English',  'GB', '0800 000 0001', 'NO', '+44 20 0000 0002', 'care.uk@customer-care.example'),
  (1,   'English',  'US', 'NO', '+1 555 0100 002', '+1 555 0100 001', 'care.us@customer-care.example');
-- Made-up dealers around Milan and Rome: d_dealership / d_service flags in every mix.
INSERT INTO dealer VALUES
  ('M100', 'D101', 'Y', 'Y', 'Milano Centro Auto', 'Via Esempio 1', '20121', 'Milano', 'Italy', '+39 02 1111 0001', '+39 02 1111 0009', 'centro@dealers.example', 45.4700, 9.1900, 'Centro Auto'),
  ('M100', 'D102', 'N', 'Y', 'Milano Nord Vendite', 'Viale Prova 20', '20159', 'Milano', 'Italy', '+39 02 1111 0002', '', 'nord@dealers.example', 45.5000, 9.1900, 'Nord Vendite'),
  ('M100', 'D103', 'Y', 'N', 'Officina Sud Milano', 'Via Campione 3', '20141', 'Milano', 'Italy', '+39 02 1111 0003', '', 'sud@dealers.example', 45.4300, 9.1850, 'Officina Sud'),
  ('M100', 'D104', 'Y', 'Y', 'Monza Auto', 'Via Modello 4', '20900', 'Monza', 'Italy', '+39 039 111 0004', '', 'monza@dealers.example', 45.5840, 9.2740, 'Monza Auto'),
  ('R200', 'D201', 'Y', 'Y', 'Roma Auto', 'Via Tipo 5', '00184', 'Roma', 'Italy', '+39 06 2222 0001', '', 'roma@dealers.example', 41.8960, 12.4880, 'Roma Auto'),
  ('R200', 'D202', 'Y', 'N', 'Officina Roma Est', 'Via Saggio 6', '00172', 'Roma', 'Italy', '+39 06 2222 0002', '', 'est@dealers.example', 41.8900, 12.5500, 'Roma Est'),
  ('R200', 'D203', 'N', 'Y', 'Roma Vendite Ovest', 'Via Campo 7', '00165', 'Roma', 'Italy', '+39 06 2222 0003', '', 'ovest@dealers.example', 41.8950, 12.4300, 'Roma Ovest');
