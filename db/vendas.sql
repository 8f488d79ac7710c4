-- Base vendas de um cliente: os pagamentos (relatoriofecl<loja>) que os PDVs das lojas gravam.
CREATE DATABASE IF NOT EXISTS vendas;
USE vendas;

-- sales: layout of the per-store payment tables relatoriofecl<loja>, which central_loja.sql
-- creates LIKE this one for each store. One row per payment of a coupon (nEcf, ccf, coo); data
-- and hora apart; valor and troco as text in the Brazilian format ("1.234,56"); tipo1 is the
-- finalizadora code (77/98/99 cash, 1 debit, 2 credit, ...; 76 with tipo2 00 is the change fund);
-- indCancel 1 marks a cancelled coupon, statusSangria 1 a cash withdrawal.
CREATE TABLE IF NOT EXISTS relatoriofecl (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	data DATE NOT NULL,
	hora VARCHAR(8) NOT NULL DEFAULT '00:00:00',
	nEcf INT NOT NULL DEFAULT 0,
	ccf INT NOT NULL DEFAULT 0,
	coo INT NOT NULL DEFAULT 0,
	cartao VARCHAR(50) NOT NULL DEFAULT '',
	tipo1 VARCHAR(2) NOT NULL DEFAULT '',
	tipo2 VARCHAR(2) NOT NULL DEFAULT '',
	valor VARCHAR(20) NOT NULL DEFAULT '0',
	troco VARCHAR(20) NOT NULL DEFAULT '0',
	indCancel INT NOT NULL DEFAULT 0,
	operador VARCHAR(50) NOT NULL DEFAULT '',
	nMov INT NOT NULL DEFAULT 0,
	nRegPdv INT NOT NULL DEFAULT 0,
	seqSangria INT NOT NULL DEFAULT 0,
	statusSangria INT NOT NULL DEFAULT 0,
	statusEnviado INT NOT NULL DEFAULT 0,
	recarga INT NOT NULL DEFAULT 0,
	nsu VARCHAR(50) NOT NULL DEFAULT '',
	KEY (data)
);
