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

-- orders: purchase orders, their items, bonuses and the suppliers' vendors
-- The order timestamps are DATETIME(1): PedidoCompraDAOJDBC and ProdutoPedidoCompraDAOJDBC cut the
-- text they read at the "." of the fraction ("2024-03-05 10:11:12.0").
CREATE TABLE IF NOT EXISTS pedidos_compra (
	id_pedido_compra BIGINT AUTO_INCREMENT PRIMARY KEY,
	data_em_construcao DATETIME(1),
	cod_fornecedor INT NOT NULL,
	nome_fornecedor VARCHAR(100),
	status INT NOT NULL,
	data_construido DATETIME(1),
	descricao VARCHAR(255),
	observacoes TEXT,
	cancelado BOOLEAN NOT NULL DEFAULT FALSE,
	motivo_cancelamento VARCHAR(255),
	data_cancelamento DATETIME(1),
	rel_sug_data_inicial DATE,
	rel_sug_data_final DATE,
	n_loja INT
);

CREATE TABLE IF NOT EXISTS produtos_pedidos_compra (
	id_produto_pedido_compra BIGINT AUTO_INCREMENT PRIMARY KEY,
	id_pedido_compra BIGINT NOT NULL,
	codigo_interno INT NOT NULL,
	codigo_de_barras VARCHAR(20) NOT NULL,
	descricao VARCHAR(100),
	embalagem VARCHAR(10),
	qtd_por_embalagem DECIMAL(15,3),
	qtd_desejada DECIMAL(15,3),
	total_unidades_desejadas DECIMAL(15,3),
	custo_por_embalagem DECIMAL(15,2),
	custo_por_unidade DECIMAL(15,2),
	n_loja INT NOT NULL,
	observacoes TEXT,
	ult_ent_embalagem VARCHAR(10),
	ult_ent_qtd_por_embalagem DECIMAL(15,3),
	ult_ent_qtd_desejada DECIMAL(15,3),
	ult_ent_total_unidades_desejada DECIMAL(15,3),
	ult_ent_custo_por_embalagem DECIMAL(15,2),
	ult_ent_custo_por_unidade DECIMAL(15,2),
	ult_ent_nnota INT,
	ult_ent_ncompra INT,
	ult_ent_data_entrada DATETIME(1),
	rel_sug_sugestao_de_compra DECIMAL(15,3),
	KEY (id_pedido_compra)
);

CREATE TABLE IF NOT EXISTS bonificacoes_pedidos_compra (
	id_bonificacao_pedido_compra BIGINT AUTO_INCREMENT PRIMARY KEY,
	id_pedido_compra BIGINT NOT NULL,
	KEY (id_pedido_compra)
);

CREATE TABLE IF NOT EXISTS produtos_bonificacoes_pedidos_compra (
	id_produto_bonificacao_pedido_compra BIGINT AUTO_INCREMENT PRIMARY KEY,
	id_bonificacao_pedido_compra BIGINT NOT NULL,
	codigo_interno INT NOT NULL,
	codigo_de_barras VARCHAR(20) NOT NULL,
	descricao VARCHAR(100),
	embalagem VARCHAR(10),
	qtd_por_embalagem DECIMAL(15,3),
	qtd DECIMAL(15,3),
	total_unidades DECIMAL(15,3),
	n_loja INT,
	observacoes TEXT,
	custo_por_embalagem DECIMAL(15,2),
	custo_por_unidade DECIMAL(15,2),
	KEY (id_bonificacao_pedido_compra)
);

-- removido marks a vendor as deleted (VendedorDAOJDBC.remove).
CREATE TABLE IF NOT EXISTS vendedores (
	id_vendedor BIGINT AUTO_INCREMENT PRIMARY KEY,
	cod_fornecedor INT NOT NULL,
	nome VARCHAR(100) NOT NULL,
	email VARCHAR(100),
	telefone_1 VARCHAR(20),
	telefone_2 VARCHAR(20),
	observacoes TEXT,
	removido BOOLEAN NOT NULL DEFAULT FALSE
);

CREATE TABLE IF NOT EXISTS vendedores_produtos (
	id_vendedor_produto BIGINT AUTO_INCREMENT PRIMARY KEY,
	id_vendedor BIGINT NOT NULL,
	codigo_interno INT,
	codigo_barras VARCHAR(20) NOT NULL,
	descricao VARCHAR(100),
	KEY (id_vendedor)
);

CREATE TABLE IF NOT EXISTS vendedores_pedidos_compra (
	id_vendedor_pedido_compra BIGINT AUTO_INCREMENT PRIMARY KEY,
	id_vendedor BIGINT NOT NULL,
	id_pedido_compra BIGINT NOT NULL,
	KEY (id_pedido_compra)
);

-- finance: the sales summary (mapa resumo) whose net sales are the operating result's revenue.
-- Money columns are text in the Brazilian format ("1.234,56"); s17..s1248, substTrib, isento,
-- naotrib and totalicms are the per-rate totals the ICMS statement (fiscal) sums.
CREATE TABLE IF NOT EXISTS maparesumo (
	nReg INT AUTO_INCREMENT PRIMARY KEY,
	nMapa INT NOT NULL DEFAULT 0,
	nLoja INT NOT NULL,
	filial INT NOT NULL DEFAULT 0,
	data DATE NOT NULL,
	dataConferencia DATE,
	horaConferencia TIME,
	statusConferencia INT NOT NULL DEFAULT 0,
	statusEnviado INT NOT NULL DEFAULT 0,
	nEquipamento VARCHAR(10),
	nSerie VARCHAR(30),
	contadorReducaoZ VARCHAR(10),
	contadorReinicio VARCHAR(10),
	cooInicial VARCHAR(10),
	cooFinal VARCHAR(10),
	grandeTotalInicial VARCHAR(20) NOT NULL DEFAULT '0',
	grandeTotalFinal VARCHAR(20) NOT NULL DEFAULT '0',
	vendaBruta VARCHAR(20) NOT NULL DEFAULT '0',
	cancelamento VARCHAR(20) NOT NULL DEFAULT '0',
	desconto VARCHAR(20) NOT NULL DEFAULT '0',
	vendaLiquida VARCHAR(20) NOT NULL DEFAULT '0',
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

-- fiscal: stores of the old reports, saved ABC curves and the ECF summary maps the ICMS statement reads
-- (loja: LojaDao; curvaabc: ItemCurvaAbcDao). The ICMS statement also sums columns of maparesumo (above).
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

-- cards: cards accepted by the stores (the pair nome_fantasia and tipo matches relatoriofecl.cartao
-- and tipo1, the finalizadora code), each card's fee and payment term per store, and the other fees
-- of a card in a store (natureza_valor: OutraTaxaCartaoLoja.NATUREZA_VALOR's number; natureza_taxa:
-- NATUREZA_TAXA's name). The DAOs write the dates as "yyyy-MM-dd HH:mm:ss" text.
CREATE TABLE IF NOT EXISTS cartoes (
	cod_cartao INT AUTO_INCREMENT PRIMARY KEY,
	nome VARCHAR(50) NOT NULL,
	nome_fantasia VARCHAR(50) NOT NULL,
	tipo INT,
	data_cadastro DATETIME NOT NULL,
	data_ultima_alteracao DATETIME NOT NULL,
	ativo BOOLEAN NOT NULL DEFAULT TRUE,
	cod_cliente INT,
	KEY (nome_fantasia, tipo)
);

CREATE TABLE IF NOT EXISTS cartoes_lojas (
	cod_cartao_loja INT AUTO_INCREMENT PRIMARY KEY,
	cod_cartao INT NOT NULL,
	percentual_taxa DOUBLE NOT NULL DEFAULT 0,
	prazo_em_dias INT NOT NULL DEFAULT 0,
	n_loja INT NOT NULL,
	data_cadastro DATETIME NOT NULL,
	data_ultima_alteracao DATETIME NOT NULL,
	ativo BOOLEAN NOT NULL DEFAULT TRUE,
	KEY (cod_cartao, n_loja)
);

CREATE TABLE IF NOT EXISTS outras_taxas_cartoes_lojas (
	cod_outras_taxas_cartoes_lojas INT AUTO_INCREMENT PRIMARY KEY,
	cod_cartao INT NOT NULL,
	n_loja INT NOT NULL,
	data_cadastro DATETIME NOT NULL,
	data_ultima_alteracao DATETIME,
	ativo BOOLEAN NOT NULL DEFAULT TRUE,
	descricao VARCHAR(100),
	valor DOUBLE NOT NULL DEFAULT 0,
	natureza_valor INT NOT NULL,
	natureza_taxa VARCHAR(20) NOT NULL,
	KEY (cod_cartao, n_loja)
);

-- item-sales: the sections (grupomarca) of each subsector, which the sales-by-sector report lists
-- under their subsector with zero totals when they sold nothing.
CREATE TABLE IF NOT EXISTS grupomarca (
	CodMarca INT AUTO_INCREMENT PRIMARY KEY,
	CodSubGrupo INT NOT NULL,
	Descricao VARCHAR(100) NOT NULL,
	CodDesativado BOOLEAN NOT NULL DEFAULT FALSE
);

-- legacy: the contributor's name that the item-analysis PDF prints next to the store number
ALTER TABLE sefcontribuinte ADD COLUMN IF NOT EXISTS nome_contribuinte VARCHAR(100);
