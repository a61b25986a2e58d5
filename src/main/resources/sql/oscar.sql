-- OSCAR database schema for MariaDB: the tables of the de.zenvidex.content layer,
-- its two sequences and the rows without which the program cannot start.
-- Load it into an empty database: mariadb oscar < oscar.sql

CREATE SEQUENCE IDINFOBIT_SEQ START WITH 1 INCREMENT BY 1 NOCACHE;
CREATE SEQUENCE NEWID_SEQ START WITH 1000 INCREMENT BY 1 NOCACHE;

CREATE TABLE language (
  id_language INT NOT NULL,
  name VARCHAR(2) NOT NULL,
  description VARCHAR(255) NULL,
  PRIMARY KEY (id_language),
  UNIQUE KEY uk_language_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE data_type (
  id_data_type INT NOT NULL,
  name VARCHAR(32) NOT NULL,
  PRIMARY KEY (id_data_type),
  UNIQUE KEY uk_data_type_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- script subtypes; description holds the 2-char shortcut, id_parent_behave the group
CREATE TABLE behave (
  id_behave INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  id_parent_behave INT NOT NULL DEFAULT 0,
  description VARCHAR(255) NULL,
  PRIMARY KEY (id_behave)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE infobit_type (
  id_infobit_type INT NOT NULL,
  id_data_type INT NOT NULL,
  id_behave INT NOT NULL DEFAULT 0,
  name VARCHAR(2) NOT NULL,
  description VARCHAR(255) NULL,
  PRIMARY KEY (id_infobit_type),
  UNIQUE KEY uk_infobit_type_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE users (
  id_user INT NOT NULL,
  log_name VARCHAR(64) NOT NULL,
  name VARCHAR(255) NULL,
  default_language VARCHAR(2) NOT NULL DEFAULT 'DE',
  ask_language TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_user),
  UNIQUE KEY uk_users_log_name (log_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE infobit (
  id_infobit INT NOT NULL,
  date_creation DATETIME(3) NOT NULL,
  name VARCHAR(255) NULL,
  description TEXT NULL,
  id_language INT NOT NULL,
  id_infobit_type INT NOT NULL,
  id_data_type INT NOT NULL,
  id_user INT NOT NULL DEFAULT 0,
  id_behave INT NOT NULL DEFAULT 0,
  is_version INT NOT NULL DEFAULT 0,
  parent_infobit INT NOT NULL DEFAULT 0,
  previous_version DATETIME(3) NULL,
  PRIMARY KEY (id_infobit, date_creation),
  KEY ix_infobit_type (id_infobit_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE content (
  id_infobit INT NOT NULL,
  date_creation DATETIME(3) NOT NULL,
  id_data_type INT NOT NULL,
  value_text MEDIUMTEXT NULL,
  value_longtext LONGTEXT NULL,
  value_binary LONGBLOB NULL,
  PRIMARY KEY (id_infobit, date_creation)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- container (from) holds element (to) at order_number
CREATE TABLE compound_relation (
  id_infobit_from INT NOT NULL,
  date_creation_from DATETIME(3) NOT NULL,
  id_infobit_to INT NOT NULL,
  date_creation_to DATETIME(3) NOT NULL,
  order_number INT NOT NULL,
  relation_info VARCHAR(255) NULL,
  KEY ix_cr_from (id_infobit_from, date_creation_from),
  KEY ix_cr_to (id_infobit_to, date_creation_to)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- infobitclass: class values, personal: named attributes, classtype: class types,
-- system: the path, caption, source and picture size of a module
CREATE TABLE attribute_type (
  id_attribute_type INT NOT NULL,
  name VARCHAR(64) NOT NULL,
  PRIMARY KEY (id_attribute_type),
  UNIQUE KEY uk_attribute_type_name (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a class value's id_parent_attr is its class type
CREATE TABLE attribute (
  id_attr INT NOT NULL,
  id_attribute_type INT NOT NULL,
  name VARCHAR(255) NOT NULL,
  id_parent_attr INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id_attr),
  KEY ix_attr_type (id_attribute_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE infobit_attr (
  id_infobit INT NOT NULL,
  date_creation DATETIME(3) NOT NULL,
  id_attr INT NOT NULL,
  attr_value TEXT NULL,
  PRIMARY KEY (id_infobit, date_creation, id_attr),
  KEY ix_ia_attr (id_attr)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- the keyword vocabulary: ids from NEWID_SEQ, unique across both tables
CREATE TABLE mainKeywords (
  id_keyword INT NOT NULL,
  keyword VARCHAR(255) NOT NULL,
  proofed TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_keyword),
  UNIQUE KEY uk_main_keyword (keyword)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE additiveKeywords (
  id_keyword INT NOT NULL,
  keyword VARCHAR(255) NOT NULL,
  proofed TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id_keyword),
  UNIQUE KEY uk_additive_keyword (keyword)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- keywords assigned to a module, by name; additive NULL = none
CREATE TABLE catchwords (
  id_infobit INT NOT NULL,
  date_creation DATETIME(3) NOT NULL,
  mainKeyword VARCHAR(255) NOT NULL,
  additive VARCHAR(255) NULL,
  catch_order INT NOT NULL DEFAULT 0,
  KEY ix_catchwords_infobit (id_infobit, date_creation),
  KEY ix_catchwords_main (mainKeyword)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- a link inside the script (id_infobit, date_creation) from one module to another
CREATE TABLE infobit_link (
  id_link INT NOT NULL,
  id_infobit INT NOT NULL,
  date_creation DATETIME(3) NOT NULL,
  id_infobit_from INT NOT NULL,
  date_creation_from DATETIME(3) NULL,
  id_infobit_to INT NOT NULL,
  date_creation_to DATETIME(3) NULL,
  PRIMARY KEY (id_link, id_infobit, date_creation)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE preselected_infobit (
  id_user INT NOT NULL,
  id_infobit INT NOT NULL,
  date_creation DATETIME(3) NOT NULL,
  order_number INT NOT NULL DEFAULT 0,
  PRIMARY KEY (id_user, id_infobit, date_creation)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- layouts: a standard template has no owner (id_infobit NULL)
CREATE TABLE template (
  id_template INT NOT NULL,
  name VARCHAR(255) NULL,
  data_template LONGTEXT NOT NULL,
  id_infobit INT NULL,
  date_creation DATETIME(3) NULL,
  PRIMARY KEY (id_template),
  KEY ix_template_infobit (id_infobit, date_creation)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE lastSearchResult (
  schluessel VARCHAR(64) NOT NULL,
  user VARCHAR(64) NOT NULL,
  KEY ix_lsr_user (user)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- start-up data
INSERT INTO users (id_user, log_name, name) VALUES (1, 'oscar', 'OSCAR Editor');

INSERT INTO language VALUES (1, 'DE', 'Deutsch'), (2, 'EN', 'English');

INSERT INTO data_type VALUES (1, 'text'), (2, 'longtext'), (3, 'binary');

INSERT INTO behave VALUES
  (3, 'Script', 0, NULL),
  (11, 'Handbuch', 3, 'HA'),
  (12, 'Dokumentation', 3, 'DC'),
  (13, 'Film', 3, 'FI'),
  (14, 'Fallgeschichte', 3, 'FG'),
  (15, 'News', 3, 'NE'),
  (16, 'Artikel', 3, 'AT'),
  (17, 'Folienvortrag', 3, 'FV'),
  (18, 'Unterricht', 3, 'UT');

INSERT INTO infobit_type VALUES
  (1, 2, 0, 'TH', 'HTML text'),
  (2, 2, 0, 'TP', 'Plain text'),
  (3, 2, 0, 'TX', 'XML'),
  (4, 2, 0, 'TB', 'Table'),
  (5, 3, 0, 'IJ', 'JPEG picture'),
  (6, 3, 0, 'IG', 'GIF picture'),
  (7, 3, 0, 'AN', 'Animation'),
  (8, 3, 0, 'VI', 'Video'),
  (9, 1, 0, 'LI', 'Literature'),
  (10, 2, 3, 'SC', 'Script'),
  (11, 1, 0, 'CP', 'Caption'),
  (12, 2, 0, 'IM', 'Picture bundle'),
  (13, 2, 0, 'AB', 'Animation bundle'),
  (14, 2, 0, 'VB', 'Video bundle'),
  (15, 2, 0, 'PP', 'Picture pack'),
  (16, 2, 0, 'LP', 'Lingo pack');

INSERT INTO attribute_type VALUES (1, 'infobitclass'), (2, 'personal'), (3, 'classtype'), (4, 'system');

INSERT INTO attribute (id_attr, id_attribute_type, name, id_parent_attr) VALUES
  (1, 4, 'path', 0),
  (2, 4, 'caption', 0),
  (3, 4, 'source', 0),
  (4, 4, 'picwidth', 0),
  (5, 4, 'picheight', 0),
  (10, 3, 'Used for', 0),
  (11, 1, 'Glossar (Texte)', 10),
  (12, 1, 'Literatur', 10),
  (20, 2, 'Templatename', 0);
