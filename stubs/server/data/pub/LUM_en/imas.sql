-- Owner's manual (en): the publication's contents, index and shortcut links. Made up.
INSERT INTO par VALUES
  ('GUID-LUM-ROOT', 'LUM', '', 'LIST', 'GUID-LUM-ROOT', 'Owner''s manual', 0, 'MAP', '', 0, 'EN'),
  ('GUID-LUM-1', 'LUM', '', 'LIST', 'GUID-LUM-ROOT', 'Getting to know your car', 1, 'MAP', '', 1, 'EN'),
  ('GUID-LUM-2', 'LUM', '', 'LIST', 'GUID-LUM-ROOT', 'Driving', 1, 'MAP', '', 2, 'EN'),
  ('GUID-LUM-3', 'LUM', '', 'LIST', 'GUID-LUM-ROOT', 'Technical specifications', 1, 'MAP', '', 3, 'EN'),
  ('GUID-LUM-11', 'LUM', 'p11.html', 'LIST', 'GUID-LUM-1', 'Dashboard', 2, 'CONCEPT', '', 1, 'EN'),
  ('GUID-LUM-12', 'LUM', 'p12.html', 'LIST', 'GUID-LUM-1', 'Doors and keys', 2, 'CONCEPT', '', 2, 'EN'),
  ('GUID-LUM-21', 'LUM', 'p21.html', 'LIST', 'GUID-LUM-2', 'Starting the engine', 2, 'CONCEPT', '', 1, 'EN'),
  ('GUID-LUM-31', 'LUM', 'p31.html', 'LIST', 'GUID-LUM-3', 'Engine data', 2, 'CONCEPT', '', 1, 'EN');
INSERT INTO par_term VALUES
  ('TERM-1', '', 'LIST', 'INDXROOT', 'Engine oil', 1),
  ('GUID-LUM-31', 'p31.html', 'LIST', 'TERM-1', 'Engine data', 1),
  ('TERM-2', '', 'LIST', 'INDXROOT', 'Keys', 2),
  ('GUID-LUM-12', 'p12.html', 'LIST', 'TERM-2', 'Doors and keys', 1),
  ('TERM-3', '', 'LIST', 'INDXROOT', 'Starting', 3),
  ('GUID-LUM-21', 'p21.html', 'LIST', 'TERM-3', 'Starting the engine', 1),
  ('GUID-LUM-11', 'p11.html', 'LIST', 'TERM-3', 'Dashboard', 2),
  ('TERM-4', '', 'LIST', 'INDXROOT', 'Warning lights', 4),
  ('GUID-LUM-11', 'p11.html', 'LIST', 'TERM-4', 'Dashboard', 1);
INSERT INTO doc_info VALUES (1, 'GUID-LUM-11', 'GUID-LUM-21', 'GUID-LUM-3', 'GUID-LUM-11', '1', 'Owner''s manual', 'N');
