-- Libretto uso e manutenzione (it): the publication's contents, index and shortcut links. Made up.
INSERT INTO par VALUES
  ('GUID-LUM-ROOT', 'LUM', '', 'LIST', 'GUID-LUM-ROOT', 'Libretto uso e manutenzione', 0, 'MAP', '', 0, 'IT'),
  ('GUID-LUM-1', 'LUM', '', 'LIST', 'GUID-LUM-ROOT', 'Conoscere la vettura', 1, 'MAP', '', 1, 'IT'),
  ('GUID-LUM-2', 'LUM', '', 'LIST', 'GUID-LUM-ROOT', 'Guida', 1, 'MAP', '', 2, 'IT'),
  ('GUID-LUM-3', 'LUM', '', 'LIST', 'GUID-LUM-ROOT', 'Dati tecnici', 1, 'MAP', '', 3, 'IT'),
  ('GUID-LUM-11', 'LUM', 'p11.html', 'LIST', 'GUID-LUM-1', 'Cruscotto', 2, 'CONCEPT', '', 1, 'IT'),
  ('GUID-LUM-12', 'LUM', 'p12.html', 'LIST', 'GUID-LUM-1', 'Porte e chiavi', 2, 'CONCEPT', '', 2, 'IT'),
  ('GUID-LUM-21', 'LUM', 'p21.html', 'LIST', 'GUID-LUM-2', 'Avviamento del motore', 2, 'CONCEPT', '', 1, 'IT'),
  ('GUID-LUM-31', 'LUM', 'p31.html', 'LIST', 'GUID-LUM-3', 'Dati del motore', 2, 'CONCEPT', '', 1, 'IT');
INSERT INTO par_term VALUES
  ('TERM-1', '', 'LIST', 'INDXROOT', 'Olio motore', 1),
  ('GUID-LUM-31', 'p31.html', 'LIST', 'TERM-1', 'Dati del motore', 1),
  ('TERM-2', '', 'LIST', 'INDXROOT', 'Chiavi', 2),
  ('GUID-LUM-12', 'p12.html', 'LIST', 'TERM-2', 'Porte e chiavi', 1),
  ('TERM-3', '', 'LIST', 'INDXROOT', 'Avviamento', 3),
  ('GUID-LUM-21', 'p21.html', 'LIST', 'TERM-3', 'Avviamento del motore', 1),
  ('GUID-LUM-11', 'p11.html', 'LIST', 'TERM-3', 'Cruscotto', 2),
  ('TERM-4', '', 'LIST', 'INDXROOT', 'Spie', 4),
  ('GUID-LUM-11', 'p11.html', 'LIST', 'TERM-4', 'Cruscotto', 1);
INSERT INTO doc_info VALUES (1, 'GUID-LUM-11', 'GUID-LUM-21', 'GUID-LUM-3', 'GUID-LUM-11', '1', 'Libretto uso e manutenzione', 'N');
