-- Schema of a MySQL/MariaDB home database: the tables and views of the local (Derby) schema, made
-- on the server beforehand (the README tells how), e.g.
--   mysql -h 127.0.0.1 -u root -e 'CREATE DATABASE replaypro'
--   mysql -h 127.0.0.1 -u root replaypro < schema.sql
-- The program connects as the machine user with no password; that user needs SELECT, INSERT,
-- UPDATE and DELETE on this database.

CREATE TABLE record_data (
    id BIGINT NOT NULL AUTO_INCREMENT,
    current_L1 LONGBLOB,
    current_L1_meta TEXT,
    current_L2 LONGBLOB,
    current_L2_meta TEXT,
    current_L3 LONGBLOB,
    current_L3_meta TEXT,
    voltage_L1 LONGBLOB,
    voltage_L1_meta TEXT,
    voltage_L2 LONGBLOB,
    voltage_L2_meta TEXT,
    voltage_L3 LONGBLOB,
    voltage_L3_meta TEXT,
    ac_L1 LONGBLOB,
    ac_L1_meta TEXT,
    ac_L2 LONGBLOB,
    ac_L2_meta TEXT,
    ac_L3 LONGBLOB,
    ac_L3_meta TEXT,
    CONSTRAINT record_data_pk PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE record (
    id BIGINT NOT NULL AUTO_INCREMENT,
    number INTEGER NOT NULL,
    timestamp DATETIME NOT NULL,
    device VARCHAR(64) NOT NULL,
    device_l2 VARCHAR(64),
    device_l3 VARCHAR(64),
    substation VARCHAR(255) NOT NULL,
    breaker VARCHAR(255) NOT NULL,
    breaker_type VARCHAR(255) NOT NULL,
    circuit VARCHAR(255),
    analysis_results_xml LONGTEXT,
    c_probe INTEGER NOT NULL,
    operation INTEGER NOT NULL,
    event_type INTEGER NOT NULL,
    bool_tags INTEGER NOT NULL,
    comment VARCHAR(512),
    sw_version VARCHAR(255),
    record_data_id BIGINT NOT NULL,
    CONSTRAINT record_pk PRIMARY KEY (id),
    CONSTRAINT record_unique UNIQUE (number, timestamp, device),
    CONSTRAINT record_data_fk FOREIGN KEY (record_data_id) REFERENCES record_data (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE INDEX timestamp_idx ON record (timestamp);

CREATE TABLE property (
    name VARCHAR(255) NOT NULL,
    value LONGBLOB,
    CONSTRAINT property_pk PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The distinct values of the record columns, read by native SQL under these upper-case names.
-- Table names are case-sensitive on most MySQL servers (lower_case_table_names=0), and the SQL
-- reads the circuit view once in lower case too; where names are folded, that view already exists.
CREATE VIEW BREAKER (breaker_id) AS SELECT DISTINCT breaker FROM record;
CREATE VIEW BREAKER_TYPE (breaker_type) AS SELECT DISTINCT breaker_type FROM record;
CREATE VIEW SUBSTATION (substation_name) AS SELECT DISTINCT substation FROM record;
CREATE VIEW CIRCUIT (circuit_id) AS SELECT DISTINCT circuit FROM record;
CREATE VIEW IF NOT EXISTS circuit (circuit_id) AS SELECT DISTINCT circuit FROM record;

INSERT INTO property (name, value) VALUES ('schema.version', X'34');
