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

-- pricing: purchase notes and their lines, price log, price families
-- Money and quantities of the purchase lines are text in the Brazilian format ("1.234,56"), read
-- with GeneralUtils.badStringToDouble; the note totals of compras are plain text numbers ("125.40"),
-- read with Double.valueOf.
CREATE TABLE IF NOT EXISTS compras (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	nCompra INT NOT NULL,
	nNota INT NOT NULL,
	nLoja INT NOT NULL,
	codFornec INT NOT NULL DEFAULT 0,
	nomeFornec VARCHAR(100),
	cfop VARCHAR(10),
	cnpj VARCHAR(20),
	ie VARCHAR(20),
	uf VARCHAR(2),
	modelo VARCHAR(5),
	serie VARCHAR(5),
	movimentacao VARCHAR(30),
	tipo VARCHAR(10),
	status VARCHAR(2),
	statusProtocolo INT NOT NULL DEFAULT 0,
	simples INT NOT NULL DEFAULT 0,
	dataLan DATE,
	dataStatus DATE,
	dataEmissao DATE,
	dataRecto DATE,
	dataVencimento DATE,
	dataConferencia DATE,
	horaConferencia VARCHAR(8),
	totalBaseIcms VARCHAR(20) NOT NULL DEFAULT '0',
	totalValorIcms VARCHAR(20) NOT NULL DEFAULT '0',
	totalFrete VARCHAR(20) NOT NULL DEFAULT '0',
	totalSeguro VARCHAR(20) NOT NULL DEFAULT '0',
	totalDespAcess VARCHAR(20) NOT NULL DEFAULT '0',
	totalICMSSub VARCHAR(20) NOT NULL DEFAULT '0',
	totalIpi VARCHAR(20) NOT NULL DEFAULT '0',
	totalProdutos VARCHAR(20) NOT NULL DEFAULT '0',
	totalNota VARCHAR(20) NOT NULL DEFAULT '0',
	totalComparacao VARCHAR(20) NOT NULL DEFAULT '0',
	totalDesconto VARCHAR(20) NOT NULL DEFAULT '0',
	totalIsento VARCHAR(20) NOT NULL DEFAULT '0',
	totalOutros VARCHAR(20) NOT NULL DEFAULT '0'
);

-- formacaoPreco tells whether the price of the line's item was already formed from it.
CREATE TABLE IF NOT EXISTS compraprodutos (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	nCompra INT NOT NULL,
	nNota INT NOT NULL,
	nLoja INT NOT NULL,
	item INT NOT NULL DEFAULT 0,
	nSeqSef INT NOT NULL DEFAULT 0,
	codigoBarra VARCHAR(20) NOT NULL,
	descricao VARCHAR(100),
	dataEntrada DATE NOT NULL,
	cfop VARCHAR(10) NOT NULL DEFAULT '',
	cnpj VARCHAR(20),
	ie VARCHAR(20),
	uf VARCHAR(2),
	cst VARCHAR(5),
	unid VARCHAR(6),
	modelo VARCHAR(5),
	serie VARCHAR(5),
	movimentacao VARCHAR(30),
	tipo VARCHAR(10),
	status VARCHAR(2),
	statusProtocolo INT NOT NULL DEFAULT 0,
	qtd VARCHAR(20) NOT NULL DEFAULT '0',
	qtdEmb VARCHAR(20) NOT NULL DEFAULT '1',
	qtdEntradaEstoque VARCHAR(20) NOT NULL DEFAULT '0',
	custo VARCHAR(20) NOT NULL DEFAULT '0',
	preco VARCHAR(20) NOT NULL DEFAULT '0',
	total VARCHAR(20) NOT NULL DEFAULT '0',
	alqIcms VARCHAR(20) NOT NULL DEFAULT '',
	baseIcms VARCHAR(20) NOT NULL DEFAULT '',
	valorIcms VARCHAR(20) NOT NULL DEFAULT '',
	valorIcmsSt VARCHAR(20) NOT NULL DEFAULT '0',
	valorIpi VARCHAR(20) NOT NULL DEFAULT '0',
	valorFrete VARCHAR(20) NOT NULL DEFAULT '0',
	valorSeguro VARCHAR(20) NOT NULL DEFAULT '0',
	valorDespesa VARCHAR(20) NOT NULL DEFAULT '0',
	valorDesconto VARCHAR(20) NOT NULL DEFAULT '0',
	valorIsento VARCHAR(20) NOT NULL DEFAULT '0',
	valorOutros VARCHAR(20) NOT NULL DEFAULT '0',
	formacaoPreco BOOLEAN NOT NULL DEFAULT FALSE
);

-- One row per store and price change; prices as Brazilian text ("12,50").
CREATE TABLE IF NOT EXISTS logpreco2 (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	nLoja INT NOT NULL,
	Data DATE NOT NULL,
	Hora TIME NOT NULL,
	CodGrupo INT NOT NULL DEFAULT 0,
	CodSub INT NOT NULL DEFAULT 0,
	CodMarca INT NOT NULL DEFAULT 0,
	CodigoBarras VARCHAR(20) NOT NULL,
	PrecoAnt VARCHAR(20) NOT NULL DEFAULT '0',
	PrecoNovo VARCHAR(20) NOT NULL DEFAULT '0',
	Nome VARCHAR(50),
	Descricao VARCHAR(100)
);

-- familiaprecoproduto.codGrupo holds the nReg of the family.
CREATE TABLE IF NOT EXISTS familiapreco (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	nome VARCHAR(100) NOT NULL
);

-- fiscal: stores of the old reports, saved ABC curves and the ECF summary maps the ICMS statement reads
-- (loja: LojaDao; curvaabc: ItemCurvaAbcDao; maparesumo: the columns sApuracaoIcms sums, amounts as
-- Brazilian text "1.234,56"; the finance part reads other columns of the same table)
CREATE TABLE IF NOT EXISTS loja (
	CodLoja INT PRIMARY KEY,
	Nome VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS curvaabc (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	codigoBarra VARCHAR(20) NOT NULL,
	classificacao VARCHAR(1) NOT NULL,
	dataConsultaInicial DATE NOT NULL,
	dataConsultaFinal DATE NOT NULL,
	nLoja INT NOT NULL,
	data DATE NOT NULL,
	projecaoPara INT NOT NULL DEFAULT 0,
	percAumento DOUBLE NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS maparesumo (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	nLoja INT NOT NULL,
	data DATE NOT NULL,
	statusConferencia INT NOT NULL DEFAULT 0,
	substTrib VARCHAR(20) NOT NULL DEFAULT '0',
	s17 VARCHAR(20) NOT NULL DEFAULT '0',
	s18 VARCHAR(20) NOT NULL DEFAULT '0',
	s25 VARCHAR(20) NOT NULL DEFAULT '0',
	s27 VARCHAR(20) NOT NULL DEFAULT '0',
	s12 VARCHAR(20) NOT NULL DEFAULT '0',
	s7 VARCHAR(20) NOT NULL DEFAULT '0',
	s1239 VARCHAR(20) NOT NULL DEFAULT '0',
	s880 VARCHAR(20) NOT NULL DEFAULT '0',
	s1076 VARCHAR(20) NOT NULL DEFAULT '0',
	s1559 VARCHAR(20) NOT NULL DEFAULT '0',
	s560 VARCHAR(20) NOT NULL DEFAULT '0',
	s996 VARCHAR(20) NOT NULL DEFAULT '0',
	s1248 VARCHAR(20) NOT NULL DEFAULT '0',
	isento VARCHAR(20) NOT NULL DEFAULT '0',
	naotrib VARCHAR(20) NOT NULL DEFAULT '0',
	totalicms VARCHAR(20) NOT NULL DEFAULT '0'
);
