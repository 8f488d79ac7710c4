-- Base financeira de um cliente (loja20045): plano de contas, contas a pagar e suas baixas,
-- cheques, bancos, remessas da tesouraria, movimento bancário e clientes. Datas em DATE; valores
-- em DOUBLE.
CREATE DATABASE IF NOT EXISTS loja20045;
USE loja20045;

-- finance: chart of accounts, bills payable and their payments, cheques, banks, treasury
-- remittances and bank movements
CREATE TABLE IF NOT EXISTS planodecontas (
	PlanoGrupo INT NOT NULL,
	PlanoSub INT NOT NULL,
	descricao VARCHAR(100),
	Tipo INT NOT NULL DEFAULT 1,
	CodAtivo BOOLEAN NOT NULL DEFAULT TRUE,
	Resultado INT NOT NULL DEFAULT 0,
	PRIMARY KEY (PlanoGrupo, PlanoSub)
);

CREATE TABLE IF NOT EXISTS contasapagar (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	marca INT NOT NULL DEFAULT 0,
	codFornec INT NOT NULL DEFAULT 0,
	nDoc VARCHAR(30),
	Valor DOUBLE NOT NULL DEFAULT 0,
	acrescimo DOUBLE NOT NULL DEFAULT 0,
	desconto DOUBLE NOT NULL DEFAULT 0,
	historico VARCHAR(200),
	obs VARCHAR(200),
	PlanoGrupo INT NOT NULL,
	PlanoSub INT NOT NULL,
	CompetenciaMes INT NOT NULL,
	CompetenciaAno INT NOT NULL,
	Filial INT NOT NULL,
	DataLancamento DATE NOT NULL,
	DataVencto DATE NOT NULL,
	ncheque VARCHAR(20)
);

-- Baixa em dinheiro (tesouraria) de uma conta; uma conta pode ter várias.
CREATE TABLE IF NOT EXISTS contasapagarbaixa (
	nind INT AUTO_INCREMENT PRIMARY KEY,
	nReg INT NOT NULL,
	ValorPago DOUBLE NOT NULL DEFAULT 0,
	dataPagto DATE NOT NULL
);

-- Baixa por débito em conta bancária; conciliado 1 quando o banco compensou.
CREATE TABLE IF NOT EXISTS contasapagarbaixaconta (
	nReg INT NOT NULL,
	nBanco VARCHAR(10) NOT NULL,
	nAgencia VARCHAR(10),
	nConta VARCHAR(20),
	Valor DOUBLE NOT NULL DEFAULT 0,
	dataCompensado DATE,
	conciliado INT NOT NULL DEFAULT 0
);

-- Baixa com cheque de terceiros (cheque de cliente); nregcap é a conta paga.
CREATE TABLE IF NOT EXISTS contasapagarbaixaterceiros (
	nregcap INT NOT NULL,
	valorPago DOUBLE NOT NULL DEFAULT 0,
	dataPagto DATE NOT NULL
);

-- The payment statement names this table contasapagarbaixaTerceiros, the accounts-payable report
-- contasapagarbaixaterceiros; table names are case-sensitive on this server, so the first name
-- is a view of the second.
CREATE OR REPLACE VIEW contasapagarbaixaTerceiros AS SELECT * FROM contasapagarbaixaterceiros;

-- Cheques próprios compensados; nregoriginal é o cheque (npai de contasapagarcheque) ou, sem
-- itens, a própria conta paga.
CREATE TABLE IF NOT EXISTS ContasApagarChequesCompesados (
	nregoriginal INT NOT NULL,
	datacompesado DATE NOT NULL,
	filial INT NOT NULL
);

-- Contas (nfilho) pagas por um mesmo cheque (npai).
CREATE TABLE IF NOT EXISTS contasapagarcheque (
	npai INT NOT NULL,
	nfilho INT NOT NULL,
	valorpago DOUBLE NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS banco (
	nBanco VARCHAR(10) PRIMARY KEY,
	NomeBanco VARCHAR(100) NOT NULL
);

CREATE TABLE IF NOT EXISTS remessabanco (
	nremessa INT AUTO_INCREMENT PRIMARY KEY,
	data DATE NOT NULL,
	historico VARCHAR(200),
	competenciames INT NOT NULL DEFAULT 0,
	competenciaano INT NOT NULL DEFAULT 0,
	totaldinheiro DOUBLE NOT NULL DEFAULT 0,
	totalcheque DOUBLE NOT NULL DEFAULT 0,
	filial INT NOT NULL,
	planogrupo INT NOT NULL,
	planosub INT NOT NULL
);

CREATE TABLE IF NOT EXISTS movimentobancario (
	nreg INT AUTO_INCREMENT PRIMARY KEY,
	dataoperacao DATE NOT NULL,
	conciliado INT NOT NULL DEFAULT 0,
	historico VARCHAR(200),
	saldorazao DOUBLE NOT NULL DEFAULT 0,
	planogrupo INT NOT NULL,
	planosub INT NOT NULL,
	filial INT NOT NULL
);

-- Prazo (dias) e taxa gravados como texto; taxa no formato brasileiro ("2,50").
CREATE TABLE IF NOT EXISTS clientes (
	codcliente INT AUTO_INCREMENT PRIMARY KEY,
	nome VARCHAR(100) NOT NULL,
	nomefantasia VARCHAR(100),
	dias VARCHAR(10) NOT NULL DEFAULT '',
	taxa VARCHAR(20) NOT NULL DEFAULT ''
);
