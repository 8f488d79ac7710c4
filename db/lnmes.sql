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

-- sales: coupon items, one row per item of a coupon (nECF, CCF, COO); Qtd, valorUnitario and
-- ValorTotal as text in the Brazilian format; IndCancel 'S' cancelled, 'N' normal; custo is the cost
-- of the quantity sold; descontoDentro marks a discount given at the central (manual).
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
	custo DOUBLE NOT NULL DEFAULT 0,
	totalDesconto DOUBLE NOT NULL DEFAULT 0,
	descontoDentro BOOLEAN NOT NULL DEFAULT FALSE,
	KEY (data)
);

-- item-sales: the counted product's description, sector and NCM (BalancoProdutosDAOJDBC reads the
-- description as the third column of SELECT *, hence AFTER nBalanco); the section (grupomarca) of
-- a coupon item, which the sales-by-sector report groups by.
ALTER TABLE balancoprodutos ADD COLUMN IF NOT EXISTS descricao VARCHAR(100) NOT NULL DEFAULT '' AFTER nBalanco,
	ADD COLUMN IF NOT EXISTS codSetor INT NOT NULL DEFAULT 0,
	ADD COLUMN IF NOT EXISTS descricaoSetor VARCHAR(100),
	ADD COLUMN IF NOT EXISTS ncm VARCHAR(10);
ALTER TABLE zcupomitens ADD COLUMN IF NOT EXISTS codMarca INT NOT NULL DEFAULT 0;

-- legacy: the stock-position workbook reads each balance line's description from `descrição`
ALTER TABLE balancoprodutos ADD COLUMN IF NOT EXISTS `descrição` VARCHAR(100);
