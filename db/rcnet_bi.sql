-- Base do sistema (rcnet_bi): empresas, usuários, permissões e logs.
CREATE DATABASE IF NOT EXISTS rcnet_bi;
USE rcnet_bi;

CREATE TABLE IF NOT EXISTS tipo_log (
	id_tipo_log INT AUTO_INCREMENT PRIMARY KEY,
	descricao VARCHAR(50) NOT NULL UNIQUE
);
INSERT IGNORE INTO tipo_log (descricao) VALUES ('ATIVIDADE'), ('ERRO');

CREATE TABLE IF NOT EXISTS log_sistema (
	id_log_sistema INT AUTO_INCREMENT PRIMARY KEY,
	id_tipo_log INT,
	descricao TEXT,
	data_registro DATETIME NOT NULL,
	pilha VARCHAR(500)
);

CREATE TABLE IF NOT EXISTS log_usuario (
	id_log_usuario INT AUTO_INCREMENT PRIMARY KEY,
	id_tipo_log INT,
	id_empresa INT NOT NULL,
	id_usuario INT NOT NULL,
	descricao TEXT,
	data_registro DATETIME NOT NULL,
	pilha VARCHAR(500)
);

CREATE TABLE IF NOT EXISTS perfil_empresa (
	id_perfil_empresa INT AUTO_INCREMENT PRIMARY KEY,
	descricao VARCHAR(50) NOT NULL UNIQUE
);
INSERT IGNORE INTO perfil_empresa (descricao) VALUES ('ADMINISTRADORA'), ('CLIENTE');

CREATE TABLE IF NOT EXISTS empresa (
	id_empresa INT AUTO_INCREMENT PRIMARY KEY,
	cnpj VARCHAR(20),
	ip_servidor VARCHAR(100) NOT NULL,
	usuario_banco VARCHAR(100) NOT NULL,
	senha_banco VARCHAR(100) NOT NULL,
	razao_social VARCHAR(200) NOT NULL,
	porta_banco VARCHAR(10) NOT NULL,
	data_cadastro DATETIME NOT NULL,
	data_ultima_alteracao DATETIME,
	ativa BOOLEAN NOT NULL DEFAULT TRUE,
	id_perfil_empresa INT NOT NULL
);

CREATE TABLE IF NOT EXISTS tema_padrao (
	id_tema_padrao INT AUTO_INCREMENT PRIMARY KEY,
	nome VARCHAR(50) NOT NULL UNIQUE
);
INSERT IGNORE INTO tema_padrao (nome) VALUES ('CLARO'), ('ESCURO');

CREATE TABLE IF NOT EXISTS perfil_usuario (
	id_perfil_usuario INT AUTO_INCREMENT PRIMARY KEY,
	descricao VARCHAR(50) NOT NULL UNIQUE
);
INSERT IGNORE INTO perfil_usuario (descricao) VALUES ('ADMINISTRADOR'), ('USUARIO');

CREATE TABLE IF NOT EXISTS usuario (
	id_usuario INT AUTO_INCREMENT PRIMARY KEY,
	id_empresa INT NOT NULL,
	nome VARCHAR(200) NOT NULL,
	email VARCHAR(200) NOT NULL UNIQUE,
	senha VARCHAR(100) NOT NULL,
	telefone VARCHAR(30),
	data_cadastro DATETIME NOT NULL,
	data_ultimo_acesso DATETIME,
	data_ultima_alteracao DATETIME,
	ativo BOOLEAN NOT NULL DEFAULT TRUE,
	id_tema_padrao INT NOT NULL,
	id_perfil_usuario INT NOT NULL
);

CREATE TABLE IF NOT EXISTS funcionalidade (
	id_funcionalidade INT AUTO_INCREMENT PRIMARY KEY,
	descricao VARCHAR(100) NOT NULL,
	ativa BOOLEAN NOT NULL DEFAULT TRUE
);

CREATE TABLE IF NOT EXISTS permissao_funcionalidade_empresa (
	id_funcionalidade INT NOT NULL,
	id_empresa INT NOT NULL,
	leitura BOOLEAN NOT NULL,
	alteracao BOOLEAN NOT NULL,
	exclusao BOOLEAN NOT NULL,
	PRIMARY KEY (id_funcionalidade, id_empresa)
);

CREATE TABLE IF NOT EXISTS permissao_funcionalidade_usuario_loja (
	id_funcionalidade INT NOT NULL,
	id_usuario INT NOT NULL,
	n_loja INT NOT NULL,
	id_empresa INT,
	leitura BOOLEAN NOT NULL,
	alteracao BOOLEAN NOT NULL,
	exclusao BOOLEAN NOT NULL,
	PRIMARY KEY (id_funcionalidade, id_usuario, n_loja)
);

-- research: competitors, field operators and price surveys with the prices the Android app sends.
-- They live in the system database: every research DAO runs on Configuration.getSystemDBConf().
CREATE TABLE IF NOT EXISTS concorrente (
	id_concorrente INT AUTO_INCREMENT PRIMARY KEY,
	id_empresa INT NOT NULL,
	concorrente_nome VARCHAR(50) NOT NULL,
	concorrente_endereco VARCHAR(50),
	concorrente_ativo BOOLEAN NOT NULL DEFAULT TRUE
);

CREATE TABLE IF NOT EXISTS operador (
	id_operador INT AUTO_INCREMENT PRIMARY KEY,
	id_empresa INT NOT NULL,
	operador_nome VARCHAR(45) NOT NULL,
	operador_login VARCHAR(45) NOT NULL,
	operador_senha VARCHAR(45) NOT NULL,
	operador_ativo BOOLEAN NOT NULL DEFAULT TRUE
);

CREATE TABLE IF NOT EXISTS pesquisa (
	id_pesquisa INT AUTO_INCREMENT PRIMARY KEY,
	id_empresa INT NOT NULL,
	n_loja INT NOT NULL,
	pesquisa_nome VARCHAR(45),
	data_inicio DATE NOT NULL,
	data_fim DATE NOT NULL
);

CREATE TABLE IF NOT EXISTS pesquisa_itens (
	id_pesquisa_itens INT AUTO_INCREMENT PRIMARY KEY,
	id_pesquisa INT NOT NULL,
	data_criacao DATETIME NOT NULL,
	setor VARCHAR(50),
	sku VARCHAR(20) NOT NULL,
	desc_item VARCHAR(100)
);

CREATE TABLE IF NOT EXISTS pesquisa_concorrente (
	id_pesquisa_concorrente INT AUTO_INCREMENT PRIMARY KEY,
	id_pesquisa INT NOT NULL,
	id_concorrente INT NOT NULL
);

CREATE TABLE IF NOT EXISTS pesquisa_operador (
	id_pesquisa_operador INT AUTO_INCREMENT PRIMARY KEY,
	id_pesquisa INT NOT NULL,
	id_operador INT NOT NULL
);

CREATE TABLE IF NOT EXISTS pesquisa_itens_concorrente (
	id_pesquisa_itens_concorrente INT AUTO_INCREMENT PRIMARY KEY,
	id_pesquisa_itens INT NOT NULL,
	id_pesquisa INT NOT NULL,
	id_concorrente INT NOT NULL,
	id_operador INT NOT NULL,
	preco DOUBLE NOT NULL,
	data_criacao DATETIME NOT NULL,
	data_sincronizacao DATETIME
);

-- cards: fee and payment term of each payment form (cartao, the name the tills write) of a company,
-- read and written through the system connection (TaxaTipoPagamentoDAOJDBC)
CREATE TABLE IF NOT EXISTS taxa_tipo_pagamento (
	id_taxa_tipo_pagamento INT AUTO_INCREMENT PRIMARY KEY,
	cartao VARCHAR(50) NOT NULL,
	prazo INT NOT NULL DEFAULT 0,
	taxa DOUBLE NOT NULL DEFAULT 0,
	id_empresa INT NOT NULL,
	ativo BOOLEAN NOT NULL DEFAULT TRUE,
	KEY (id_empresa, cartao)
);
