-- Guida rapida (it): the publication's contents, index and shortcut links. Made up.
INSERT INTO par VALUES
  ('GUID-MTC-ROOT', 'MTC', '', 'LIST', 'GUID-MTC-ROOT', 'Guida rapida', 0, 'MAP', '', 0, 'IT'),
  ('GUID-MTC-1', 'MTC', '', 'LIST', 'GUID-MTC-ROOT', 'Prima di partire', 1, 'MAP', '', 1, 'IT'),
  ('GUID-MTC-2', 'MTC', '', 'LIST', 'GUID-MTC-ROOT', 'Su strada', 1, 'MAP', '', 2, 'IT'),
  ('GUID-MTC-3', 'MTC', '', 'LIST', 'GUID-MTC-ROOT', 'Caratteristiche', 1, 'MAP', '', 3, 'IT'),
  ('GUID-MTC-11', 'MTC', 'p11.html', 'LIST', 'GUID-MTC-1', 'Comandi', 2, 'CONCEPT', '', 1, 'IT'),
  ('GUID-MTC-12', 'MTC', 'p12.html', 'LIST', 'GUID-MTC-1', 'Sedili e specchi', 2, 'CONCEPT', '', 2, 'IT'),
  ('GUID-MTC-21', 'MTC', 'p21.html', 'LIST', 'GUID-MTC-2', 'Modalità di guida', 2, 'CONCEPT', '', 1, 'IT'),
  ('GUID-MTC-31', 'MTC', 'p31.html', 'LIST', 'GUID-MTC-3', 'Pneumatici', 2, 'CONCEPT', '', 1, 'IT');
INSERT INTO par_term VALUES
  ('TERM-1', '', 'LIST', 'INDXROOT', 'Pressione pneumatici', 1),
  ('GUID-MTC-31', 'p31.html', 'LIST', 'TERM-1', 'Pneumatici', 1),
  ('TERM-2', '', 'LIST', 'INDXROOT', 'Specchi', 2),
  ('GUID-MTC-12', 'p12.html', 'LIST', 'TERM-2', 'Sedili e specchi', 1),
  ('TERM-3', '', 'LIST', 'INDXROOT', 'Modalità sport', 3),
  ('GUID-MTC-21', 'p21.html', 'LIST', 'TERM-3', 'Modalità di guida', 1),
  ('GUID-MTC-11', 'p11.html', 'LIST', 'TERM-3', 'Comandi', 2),
  ('TERM-4', '', 'LIST', 'INDXROOT', 'Sedili', 4),
  ('GUID-MTC-11', 'p11.html', 'LIST', 'TERM-4', 'Comandi', 1);
INSERT INTO doc_info VALUES (1, 'GUID-MTC-11', 'GUID-MTC-21', 'GUID-MTC-3', 'GUID-MTC-11', '1', 'Guida rapida', 'N');
