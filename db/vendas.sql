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

-- cards: whether a card payment was received from the card company, who marked it and when
-- (VendaCartaoDAOJDBC); central_loja.sql adds the same columns to the store tables made before.
ALTER TABLE relatoriofecl ADD COLUMN IF NOT EXISTS pago BOOLEAN NOT NULL DEFAULT FALSE,
	ADD COLUMN IF NOT EXISTS id_usuario_marcou_pago INT,
	ADD COLUMN IF NOT EXISTS nome_usuario_marcou_pago VARCHAR(100),
	ADD COLUMN IF NOT EXISTS data_marcou_pago DATETIME;

-- cards: the payment form and finalizadora code that replace those of the payment nreg_venda of
-- relatoriofecl<n_loja>, one row per payment (AuditoriaPagamentoDAOJDBC).
CREATE TABLE IF NOT EXISTS auditoria_pagamento (
	cod_auditoria_pagamento INT AUTO_INCREMENT PRIMARY KEY,
	n_loja INT NOT NULL,
	nome_usuario VARCHAR(100),
	forma_pagamento_nova VARCHAR(50) NOT NULL,
	tipo_pagamento_novo INT NOT NULL,
	data_registro DATETIME NOT NULL,
	nreg_venda INT NOT NULL,
	KEY (nreg_venda, n_loja)
);
