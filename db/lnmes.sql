-- Layout of each per-store, per-month schema ln<store>mes<MM>: db/setup.sh creates one for each
-- store and month and loads this file into it. The balance (balanco) of a store lives in mes01.
CREATE TABLE IF NOT EXISTS balanco (
	nBalanco INT AUTO_INCREMENT PRIMARY KEY,
	data DATE NOT NULL,
	historico VARCHAR(100),
	total DOUBLE NOT NULL DEFAULT 0,
	totalCusto DOUBLE NOT NULL DEFAULT 0,
	totalVenda DOUBLE NOT NULL DEFAULT 0,
	totalLucro DOUBLE NOT NULL DEFAULT 0,
	status INT NOT NULL DEFAULT 0,
	mesAno VARCHAR(7)
);

CREATE TABLE IF NOT EXISTS balancoprodutos (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	nBalanco INT NOT NULL,
	codigoBarra VARCHAR(20) NOT NULL,
	qtd DOUBLE NOT NULL DEFAULT 0,
	totalCusto DOUBLE NOT NULL DEFAULT 0,
	totalVenda DOUBLE NOT NULL DEFAULT 0,
	totalLucro DOUBLE NOT NULL DEFAULT 0
);

-- orders: the sold items that the purchase suggestion sums per barcode (ItemVendaDAOJDBC).
-- Quantity and total are Brazilian text ("1.234,50"), cost a number; indCancel 'N' for items not
-- cancelled. Only the columns this part reads are added, so a fuller definition elsewhere keeps its own.
CREATE TABLE IF NOT EXISTS zcupomitens (
	nReg INT AUTO_INCREMENT PRIMARY KEY
);
ALTER TABLE zcupomitens ADD COLUMN IF NOT EXISTS data DATE,
	ADD COLUMN IF NOT EXISTS codigo VARCHAR(20),
	ADD COLUMN IF NOT EXISTS descricao VARCHAR(100),
	ADD COLUMN IF NOT EXISTS qtd VARCHAR(20) NOT NULL DEFAULT '0',
	ADD COLUMN IF NOT EXISTS valortotal VARCHAR(20) NOT NULL DEFAULT '0',
	ADD COLUMN IF NOT EXISTS custo DOUBLE NOT NULL DEFAULT 0,
	ADD COLUMN IF NOT EXISTS indCancel CHAR(1) NOT NULL DEFAULT 'N';
