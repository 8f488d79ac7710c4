-- Base central de um cliente: cadastros compartilhados pelas lojas.
CREATE DATABASE IF NOT EXISTS central;
USE central;

CREATE TABLE IF NOT EXISTS sefcontribuinte (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	cnpj_mf VARCHAR(20),
	nLoja INT NOT NULL,
	fantasia VARCHAR(100)
);

-- catalog: items, tax rates, sectors, units, suppliers, price families
CREATE TABLE IF NOT EXISTS st (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	St VARCHAR(10) NOT NULL,
	Descricao VARCHAR(100),
	Rel VARCHAR(10),
	Valor DOUBLE NOT NULL DEFAULT 0,
	Seq INT NOT NULL DEFAULT 0
);

-- Prices (P<store>), wholesale quantities (Q<store>) and prices (A<store>) are kept as text in the
-- Brazilian format ("12,50"); margins (M<store>) as numbers; L<store> tells whether the store
-- took the last price load. db/setup.sh adds the columns of each store (central_loja.sql).
CREATE TABLE IF NOT EXISTS itens (
	nInterno INT AUTO_INCREMENT PRIMARY KEY,
	codigoBarra VARCHAR(20) NOT NULL,
	descricao VARCHAR(100) NOT NULL,
	abreviacao VARCHAR(50),
	st VARCHAR(10) NOT NULL,
	qtdEmb DOUBLE NOT NULL DEFAULT 1,
	codGrupo INT NOT NULL DEFAULT 0,
	codGrupoSub INT NOT NULL DEFAULT 0,
	codGrupoMarca INT NOT NULL DEFAULT 0,
	coddesativado BOOLEAN NOT NULL DEFAULT FALSE,
	ultimoCusto VARCHAR(20) NOT NULL DEFAULT '0',
	codigoNcm VARCHAR(10),
	codPisCofinsSaida VARCHAR(2) NOT NULL DEFAULT '',
	baseCreditoPis VARCHAR(2),
	codTabela INT NOT NULL DEFAULT 0,
	unid VARCHAR(6),
	unidadeCompra VARCHAR(6),
	ipi DOUBLE NOT NULL DEFAULT 0,
	per_ipi VARCHAR(20) NOT NULL DEFAULT '0',
	nomeAlteracao VARCHAR(100),
	dataHoraAlteracao VARCHAR(20),
	UNIQUE KEY (codigoBarra)
);

CREATE TABLE IF NOT EXISTS grupo (
	codGrupo INT AUTO_INCREMENT PRIMARY KEY,
	descricao VARCHAR(100) NOT NULL,
	codDesativado BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS gruposub (
	CodSubGrupo INT AUTO_INCREMENT PRIMARY KEY,
	CodGrupo INT NOT NULL,
	descricao VARCHAR(100) NOT NULL,
	codDesativado BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS unidades (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	unid VARCHAR(6) NOT NULL,
	descricao VARCHAR(50)
);

CREATE TABLE IF NOT EXISTS fornecedor (
	codFornec INT AUTO_INCREMENT PRIMARY KEY,
	nome VARCHAR(100) NOT NULL,
	cnpj VARCHAR(20),
	ie VARCHAR(20),
	tipo INT NOT NULL DEFAULT 0,
	simples INT NOT NULL DEFAULT 0,
	codDesativado BOOLEAN NOT NULL DEFAULT FALSE,
	contato VARCHAR(100),
	email VARCHAR(100),
	fone VARCHAR(20),
	fax VARCHAR(20),
	celular VARCHAR(20),
	endereco VARCHAR(100),
	numero VARCHAR(10),
	complemento VARCHAR(50),
	bairro VARCHAR(50),
	cidade VARCHAR(50),
	codMunicipio VARCHAR(10),
	uf VARCHAR(2),
	cep VARCHAR(10)
);

CREATE TABLE IF NOT EXISTS fornecedoritens (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	codFornecedor INT NOT NULL,
	codigoBarra VARCHAR(20) NOT NULL,
	codigoFornec VARCHAR(20),
	descricao VARCHAR(100),
	qtdEmb DOUBLE NOT NULL DEFAULT 1
);

CREATE TABLE IF NOT EXISTS familiaprecoproduto (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	codGrupo INT NOT NULL,
	codigoBarra VARCHAR(20) NOT NULL
);

-- sales: the fiscal printers (ECF) of each store
CREATE TABLE IF NOT EXISTS ecfloja (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	nLoja INT NOT NULL,
	ecf VARCHAR(3) NOT NULL,
	serie VARCHAR(30),
	arred INT NOT NULL DEFAULT 0,
	npdv INT NOT NULL DEFAULT 0,
	modelo VARCHAR(50)
);
