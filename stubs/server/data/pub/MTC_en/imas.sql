-- Quick guide (en): the publication's contents, index and shortcut links. Made up.
INSERT INTO par VALUES
  ('GUID-MTC-ROOT', 'MTC', '', 'LIST', 'GUID-MTC-ROOT', 'Quick guide', 0, 'MAP', '', 0, 'EN'),
  ('GUID-MTC-1', 'MTC', '', 'LIST', 'GUID-MTC-ROOT', 'Before you drive', 1, 'MAP', '', 1, 'EN'),
  ('GUID-MTC-2', 'MTC', '', 'LIST', 'GUID-MTC-ROOT', 'On the road', 1, 'MAP', '', 2, 'EN'),
  ('GUID-MTC-3', 'MTC', '', 'LIST', 'GUID-MTC-ROOT', 'Specifications', 1, 'MAP', '', 3, 'EN'),
  ('GUID-MTC-11', 'MTC', 'p11.html', 'LIST', 'GUID-MTC-1', 'Controls', 2, 'CONCEPT', '', 1, 'EN'),
  ('GUID-MTC-12', 'MTC', 'p12.html', 'LIST', 'GUID-MTC-1', 'Seats and mirrors', 2, 'CONCEPT', '', 2, 'EN'),
  ('GUID-MTC-21', 'MTC', 'p21.html', 'LIST', 'GUID-MTC-2', 'Driving modes', 2, 'CONCEPT', '', 1, 'EN'),
  ('GUID-MTC-31', 'MTC', 'p31.html', 'LIST', 'GUID-MTC-3', 'Tyres', 2, 'CONCEPT', '', 1, 'EN');
INSERT INTO par_term VALUES
  ('TERM-1', '', 'LIST', 'INDXROOT', 'Tyre pressure', 1),
  ('GUID-MTC-31', 'p31.html', 'LIST', 'TERM-1', 'Tyres', 1),
  ('TERM-2', '', 'LIST', 'INDXROOT', 'Mirrors', 2),
  ('GUID-MTC-12', 'p12.html', 'LIST', 'TERM-2', 'Seats and mirrors', 1),
  ('TERM-3', '', 'LIST', 'INDXROOT', 'Sport mode', 3),
  ('GUID-MTC-21', 'p21.html', 'LIST', 'TERM-3', 'Driving modes', 1),
  ('GUID-MTC-11', 'p11.html', 'LIST', 'TERM-3', 'Controls', 2),
  ('TERM-4', '', 'LIST', 'INDXROOT', 'Seats', 4),
  ('GUID-MTC-11', 'p11.html', 'LIST', 'TERM-4', 'Controls', 1);
INSERT INTO doc_info VALUES (1, 'GUID-MTC-11', 'GUID-MTC-21', 'GUID-MTC-3', 'GUID-MTC-11', '1', 'Quick guide', 'N');
