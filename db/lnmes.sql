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

-- fiscal: coupon items as the old reports read them (ZCupomItemAntigoDao, the ICMS/PIS-COFINS statements,
-- ABC curves, sales by tax rate); Qtd, valorUnitario and ValorTotal as Brazilian text, IndCancel 'N'/'S',
-- custo the cost of the quantity sold (0 takes the item's last cost). The sales part defines the same table.
CREATE TABLE IF NOT EXISTS zcupomitens (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	nECF INT NOT NULL DEFAULT 0,
	CCF INT NOT NULL DEFAULT 0,
	COO INT NOT NULL DEFAULT 0,
	nItem INT NOT NULL DEFAULT 0,
	Codigo VARCHAR(20) NOT NULL,
	Descricao VARCHAR(100) NOT NULL DEFAULT '',
	Qtd VARCHAR(20) NOT NULL DEFAULT '0',
	Unidade VARCHAR(6) NOT NULL DEFAULT '',
	valorUnitario VARCHAR(20) NOT NULL DEFAULT '0',
	ValorTotal VARCHAR(20) NOT NULL DEFAULT '0',
	Alq VARCHAR(10) NOT NULL DEFAULT '',
	IndCancel CHAR(1) NOT NULL DEFAULT 'N',
	data DATE NOT NULL,
	hora VARCHAR(8) NOT NULL DEFAULT '00:00:00',
	CodSetor INT NOT NULL DEFAULT 0,
	CodSubSetor INT NOT NULL DEFAULT 0,
	custo DOUBLE NOT NULL DEFAULT 0
);
