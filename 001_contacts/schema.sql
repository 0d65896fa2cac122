-- Databases, tables and users of the contact registration (appdb) and the curriculum database.
CREATE DATABASE IF NOT EXISTS appdb;
CREATE TABLE IF NOT EXISTS appdb.contact_info (
  firstname VARCHAR(100),
  lastname VARCHAR(100),
  email VARCHAR(100),
  title VARCHAR(100),
  referred VARCHAR(100),
  date DATE
);
CREATE DATABASE IF NOT EXISTS curriculum;

CREATE USER IF NOT EXISTS 'DB_USER'@'localhost' IDENTIFIED BY 'DB_PASSWORD';
CREATE USER IF NOT EXISTS 'DB_USER'@'%' IDENTIFIED BY 'DB_PASSWORD';
GRANT SELECT, INSERT ON appdb.* TO 'DB_USER'@'localhost';
GRANT SELECT, INSERT ON appdb.* TO 'DB_USER'@'%';
CREATE USER IF NOT EXISTS 'dbuser'@'localhost' IDENTIFIED BY 'CHANGE_ME';
CREATE USER IF NOT EXISTS 'dbuser'@'%' IDENTIFIED BY 'CHANGE_ME';
GRANT ALL PRIVILEGES ON curriculum.* TO 'dbuser'@'localhost';
GRANT ALL PRIVILEGES ON curriculum.* TO 'dbuser'@'%';
