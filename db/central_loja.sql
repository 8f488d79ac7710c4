-- Per-store part of the client's central database: db/setup.sh loads it once per store, with
-- __LOJA__ replaced by the store number.
USE central;

ALTER TABLE itens ADD COLUMN IF NOT EXISTS P__LOJA__ VARCHAR(20) NOT NULL DEFAULT '0',
	ADD COLUMN IF NOT EXISTS M__LOJA__ DOUBLE NOT NULL DEFAULT 0,
	ADD COLUMN IF NOT EXISTS Q__LOJA__ VARCHAR(20) NOT NULL DEFAULT '0',
	ADD COLUMN IF NOT EXISTS A__LOJA__ VARCHAR(20) NOT NULL DEFAULT '0',
	ADD COLUMN IF NOT EXISTS L__LOJA__ BOOLEAN NOT NULL DEFAULT FALSE;

CREATE TABLE IF NOT EXISTS custoloja__LOJA__ (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	codigoBarra VARCHAR(20) NOT NULL,
	custo VARCHAR(20) NOT NULL DEFAULT '0'
);

CREATE TABLE IF NOT EXISTS estoquen__LOJA__ (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	codigoBarra VARCHAR(20) NOT NULL,
	qtd DOUBLE NOT NULL DEFAULT 0
);

-- pricing: cost of the last price formation (Brazilian text, like custo) and the note that set the cost
ALTER TABLE custoloja__LOJA__ ADD COLUMN IF NOT EXISTS custoFormacao VARCHAR(20) NOT NULL DEFAULT '0',
	ADD COLUMN IF NOT EXISTS tipo VARCHAR(10),
	ADD COLUMN IF NOT EXISTS nNota INT NOT NULL DEFAULT 0,
	ADD COLUMN IF NOT EXISTS nCompra INT NOT NULL DEFAULT 0;

-- sales: the store's payment table in the vendas base (layout in vendas.sql)
CREATE TABLE IF NOT EXISTS vendas.relatoriofecl__LOJA__ LIKE vendas.relatoriofecl;

-- cards: paid mark of the card payments (layout in vendas.sql), for store tables made before it
ALTER TABLE vendas.relatoriofecl__LOJA__ ADD COLUMN IF NOT EXISTS pago BOOLEAN NOT NULL DEFAULT FALSE,
	ADD COLUMN IF NOT EXISTS id_usuario_marcou_pago INT,
	ADD COLUMN IF NOT EXISTS nome_usuario_marcou_pago VARCHAR(100),
	ADD COLUMN IF NOT EXISTS data_marcou_pago DATETIME;
