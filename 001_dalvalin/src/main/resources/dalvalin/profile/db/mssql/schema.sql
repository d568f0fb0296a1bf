-- Schema of a Microsoft SQL Server home database: the tables and views of the local (Derby)
-- schema, made on the server beforehand (the README tells how), e.g.
--   sqlcmd -S host -E -Q "CREATE DATABASE replaypro"
--   sqlcmd -S host -E -d replaypro -i schema.sql
-- The program connects as the machine user with no password; that login needs SELECT, INSERT,
-- UPDATE and DELETE on this database. GO ends a batch: a view is made in a batch of its own.

CREATE TABLE record_data (
    id BIGINT IDENTITY(1,1) NOT NULL,
    current_L1 VARBINARY(MAX),
    current_L1_meta NVARCHAR(2048),
    current_L2 VARBINARY(MAX),
    current_L2_meta NVARCHAR(2048),
    current_L3 VARBINARY(MAX),
    current_L3_meta NVARCHAR(2048),
    voltage_L1 VARBINARY(MAX),
    voltage_L1_meta NVARCHAR(2048),
    voltage_L2 VARBINARY(MAX),
    voltage_L2_meta NVARCHAR(2048),
    voltage_L3 VARBINARY(MAX),
    voltage_L3_meta NVARCHAR(2048),
    ac_L1 VARBINARY(MAX),
    ac_L1_meta NVARCHAR(2048),
    ac_L2 VARBINARY(MAX),
    ac_L2_meta NVARCHAR(2048),
    ac_L3 VARBINARY(MAX),
    ac_L3_meta NVARCHAR(2048),
    CONSTRAINT record_data_pk PRIMARY KEY (id)
);

CREATE TABLE record (
    id BIGINT IDENTITY(1,1) NOT NULL,
    number INT NOT NULL,
    timestamp DATETIME NOT NULL,
    device NVARCHAR(64) NOT NULL,
    device_l2 NVARCHAR(64),
    device_l3 NVARCHAR(64),
    substation NVARCHAR(255) NOT NULL,
    breaker NVARCHAR(255) NOT NULL,
    breaker_type NVARCHAR(255) NOT NULL,
    circuit NVARCHAR(255),
    analysis_results_xml NVARCHAR(MAX),
    c_probe INT NOT NULL,
    operation INT NOT NULL,
    event_type INT NOT NULL,
    bool_tags INT NOT NULL,
    comment NVARCHAR(512),
    sw_version NVARCHAR(255),
    record_data_id BIGINT NOT NULL,
    CONSTRAINT record_pk PRIMARY KEY (id),
    CONSTRAINT record_unique UNIQUE (number, timestamp, device),
    CONSTRAINT record_data_fk FOREIGN KEY (record_data_id) REFERENCES record_data (id)
);

CREATE INDEX timestamp_idx ON record (timestamp);

CREATE TABLE property (
    name NVARCHAR(255) NOT NULL,
    value VARBINARY(MAX),
    CONSTRAINT property_pk PRIMARY KEY (name)
);

INSERT INTO property (name, value) VALUES ('schema.version', 0x34);
GO

-- the distinct values of the record columns, read by native SQL (names are not case-sensitive
-- under the usual collations)
CREATE VIEW BREAKER (breaker_id) AS SELECT DISTINCT breaker FROM record;
GO
CREATE VIEW BREAKER_TYPE (breaker_type) AS SELECT DISTINCT breaker_type FROM record;
GO
CREATE VIEW SUBSTATION (substation_name) AS SELECT DISTINCT substation FROM record;
GO
CREATE VIEW CIRCUIT (circuit_id) AS SELECT DISTINCT circuit FROM record;
GO
