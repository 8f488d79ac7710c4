-- Base central de um cliente: cadastros compartilhados pelas lojas.
CREATE DATABASE IF NOT EXISTS central;
USE central;

CREATE TABLE IF NOT EXISTS sefcontribuinte (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	cnpj_mf VARCHAR(20),
	nLoja INT NOT NULL,
	fantasia VARCHAR(100)
);
