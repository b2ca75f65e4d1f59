-- The AR content's database: points of interest, their topics, and the car categories each topic is for. Made up.
CREATE TABLE poi (poi_id INTEGER, poi_desc TEXT);
INSERT INTO poi VALUES (1, 'Tutorial'), (10, 'Start button'), (20, 'Infotainment'), (30, 'Soft top');
CREATE TABLE topic (t_id INTEGER, t_poi INTEGER, t_desc TEXT);
INSERT INTO topic VALUES (100, 1, 'Tutorial'), (110, 10, 'Start button'), (120, 20, 'Infotainment'), (130, 30, 'Soft top');
CREATE TABLE cat_topic (ct_key INTEGER, ct_cat_id INTEGER, ct_topic_id INTEGER, ct_mk TEXT, ct_my_from INTEGER, ct_my_to INTEGER);
INSERT INTO cat_topic VALUES
  (1, 110, 100, 'EU', 2015, 2020), (2, 120, 100, 'EU', 2015, 2020), (3, 106, 100, 'EU', 2015, 2020),
  (4, 110, 110, 'EU', 2015, 2020), (5, 120, 110, 'EU', 2015, 2020), (6, 106, 110, 'EU', 2015, 2020),
  (7, 110, 120, 'EU', 2015, 2020), (8, 106, 120, 'EU', 2015, 2020),
  (9, 130, 130, 'EU', 2015, 2020);
