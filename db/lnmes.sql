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
