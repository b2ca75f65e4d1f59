-- The schema of every publication database (par, par_term, doc_info); build.sh puts it before each imas.sql.
CREATE TABLE par (par_id TEXT NOT NULL, par_pub_id TEXT, par_content_id TEXT, par_content_type TEXT NOT NULL, par_parent TEXT, par_label TEXT, par_livello INTEGER, par_type TEXT NOT NULL, par_icon TEXT, par_ord INTEGER, par_lingua TEXT);
CREATE TABLE par_term (par_id TEXT, par_content_id TEXT, par_content_type TEXT NOT NULL, par_parent TEXT, par_label TEXT, par_ord INTEGER);
CREATE TABLE doc_info (doc_id INTEGER, doc_dash_link TEXT NOT NULL DEFAULT '', doc_drive_link TEXT NOT NULL DEFAULT '', doc_tech_link TEXT NOT NULL DEFAULT '', doc_inst_link TEXT NOT NULL DEFAULT '', doc_rev TEXT, doc_title TEXT, doc_obsolete TEXT);
