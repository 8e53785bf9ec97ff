-- DOCUMENTOSnet: the schema of the student-records model stand-in (H2 1.4.200, MODE=Oracle).
-- Plain tables in PUBLIC with the names the module's SQL uses, synonyms for the Oracle schema-qualified
-- names, H2 aliases for the Oracle package functions, the Hibernate id sequence, and the reference rows a
-- fresh database needs (general configuration, situations of requests and petitions).
-- Generated ids start at 10000 (seqhilo over hibernate_sequence), data files keep their ids below 10000.
-- ROWID stands for the Oracle rowid the alerts look rows up by: it is filled by whoever inserts, with a
-- unique text by default.
-- NUMBER(p) columns come back from SQL as BigDecimal. H2 reports them as DECIMAL, so the entities map their
-- Long (and Double) properties with columnDefinition "decimal(p)", which Hibernate's schema validation accepts.

-- RequisicaoDocumentos: a request for one document, part of an order (PedidoRequisicoes)
CREATE TABLE requisicao_documentos (
	nr_requisicao             NUMBER(10) NOT NULL,
	id_documento_digital      NUMBER(18),
	codigo_validacao          VARCHAR2(50),
	urgente                   VARCHAR2(1),
	valor                     NUMBER(12,2),
	valor_taxa_urgencia       NUMBER(12,2),
	valor_taxa_modo_entrega   NUMBER(12,2),
	contrib_taxa_modo_entrega NUMBER(12,2),
	dt_actualizacao           TIMESTAMP,
	cd_lectivo                VARCHAR2(6),
	observacoes               VARCHAR2(4000),
	id_pedido                 NUMBER(10),
	cd_documento              NUMBER(10),
	cd_situacao_requisicao    NUMBER(10),
	cd_funcionario            NUMBER(10),
	cd_modo_entrega           NUMBER(10),
	cd_periodo_validade       NUMBER(10),
	id_taxa_urgencia          NUMBER(10),
	cd_curso                  NUMBER(10),
	cd_aluno                  NUMBER(10),
	ROWID                     VARCHAR2(40) DEFAULT CAST(RANDOM_UUID() AS VARCHAR2(40)),
	CONSTRAINT pk_requisicao_documentos PRIMARY KEY (nr_requisicao)
);

-- PedidoRequisicoes: an order of documents made by one person, it holds the requests (RequisicaoDocumentos)
CREATE TABLE pedido_requisicoes (
	id_pedido    NUMBER(10) NOT NULL,
	dt_pedido    TIMESTAMP,
	pagamento_mb VARCHAR2(1),
	id_individuo NUMBER(10),
	nr_conta     NUMBER(10),
	CONSTRAINT pk_pedido_requisicoes PRIMARY KEY (id_pedido)
);

-- RequisicaoDocumentosDoc: a file (in the document repository) issued for a request
CREATE TABLE requisicao_documentos_doc (
	id             NUMBER(10) NOT NULL,
	titulo         VARCHAR2(255),
	id_doc_digital NUMBER(18),
	data           TIMESTAMP,
	nr_requisicao  NUMBER(10),
	CONSTRAINT pk_requisicao_documentos_doc PRIMARY KEY (id)
);

-- RequisicaoDocumentosObs: an observation written on a request, with the action that gave rise to it
CREATE TABLE requisicao_documentos_obs (
	id_reqdoc_obs  NUMBER(10) NOT NULL,
	data           TIMESTAMP,
	observacao     VARCHAR2(4000),
	publico        VARCHAR2(1),
	id_documento   NUMBER(18),
	accao          VARCHAR2(2),
	nr_requisicao  NUMBER(10),
	cd_funcionario NUMBER(10),
	CONSTRAINT pk_requisicao_documentos_obs PRIMARY KEY (id_reqdoc_obs)
);

-- HistAltSitDoc: a change of situation of a request: from, to, when and by whom
CREATE TABLE hist_alt_sit_doc (
	id             NUMBER(10) NOT NULL,
	dt_alteracao   TIMESTAMP,
	cd_sit_ant     NUMBER(10),
	cd_sit_nova    NUMBER(10),
	nr_requisicao  NUMBER(10),
	cd_funcionario NUMBER(10),
	cd_curso       NUMBER(10),
	cd_aluno       NUMBER(10),
	CONSTRAINT pk_hist_alt_sit_doc PRIMARY KEY (id)
);

-- PedidoAssinaturaDocumento: a request to an employee to sign the document of a request
CREATE TABLE pedido_assinatura_documento (
	id             NUMBER(10) NOT NULL,
	dt_pedido      TIMESTAMP,
	estado         VARCHAR2(30),
	cd_funcionario NUMBER(10),
	nr_requisicao  NUMBER(10),
	CONSTRAINT pk_pedido_assinatura_documento PRIMARY KEY (id)
);

-- TableDocumentos: a kind of document that can be requested
CREATE TABLE tbdocumentos (
	cd_documento                  NUMBER(10) NOT NULL,
	titulo                        VARCHAR2(255),
	sigla                         VARCHAR2(30),
	resumo                        VARCHAR2(4000),
	publico                       VARCHAR2(1),
	permite_urgencia              VARCHAR2(1),
	validar                       VARCHAR2(1),
	validacao_personalizada       VARCHAR2(1),
	impersonate_aluno             VARCHAR2(1),
	modo_validacao_previa         VARCHAR2(1),
	obrig_req_preencher_obs       VARCHAR2(1),
	susp_act_insc                 VARCHAR2(1),
	tipo_cobranca                 VARCHAR2(1),
	valor_unid_var                NUMBER(12,2),
	req_certificacao              VARCHAR2(1),
	tipo_certificacao_pessoal     VARCHAR2(1),
	signature_page                VARCHAR2(10),
	signature_position_horizontal VARCHAR2(10),
	signature_position_vertical   VARCHAR2(10),
	template_ger_lote             NUMBER(18),
	config_signature_id           VARCHAR2(100),
	tem_certificacao              VARCHAR2(1),
	graus_curso                   VARCHAR2(1000),
	cd_tipo_doc                   VARCHAR2(1),
	permite_geracao_lote          VARCHAR2(1),
	perm_aluno_req_doc_ger_lote   VARCHAR2(1),
	modo_cobranca_tx_modo_entrega VARCHAR2(1),
	ciclo                         NUMBER(2),
	contexto_template             VARCHAR2(1),
	dt_disp_inicio                DATE,
	dt_disp_fim                   DATE,
	cd_grupo                      NUMBER(10),
	cd_funcionario                NUMBER(10),
	cd_emolumento                 NUMBER(10),
	emol_unid_var                 NUMBER(10),
	cd_instituicao                NUMBER(10),
	cd_curso                      NUMBER(10),
	CONSTRAINT pk_tbdocumentos PRIMARY KEY (cd_documento)
);

-- TableDocumentosFuncionarios: an employee who may take the requests for a kind of document
CREATE TABLE tbdocumentos_funcionarios (
	id             NUMBER(10) NOT NULL,
	cd_funcionario NUMBER(10),
	cd_documento   NUMBER(10),
	CONSTRAINT pk_tbdocumentos_funcionarios PRIMARY KEY (id)
);

-- TableDocumentosFuncAssinar: an employee who may sign a kind of document
CREATE TABLE tbdocumentos_func_assinar (
	id             NUMBER(10) NOT NULL,
	cd_funcionario NUMBER(10),
	cd_documento   NUMBER(10),
	CONSTRAINT pk_tbdocumentos_func_assinar PRIMARY KEY (id)
);

-- TableDocumentosTemplates: a template (file in the document repository) for issuing a kind of document
CREATE TABLE tbdocumentos_templates (
	id           NUMBER(10) NOT NULL,
	titulo       VARCHAR2(255),
	descricao    VARCHAR2(1000),
	ativo        VARCHAR2(1),
	template_id  NUMBER(18),
	cd_documento NUMBER(10),
	CONSTRAINT pk_tbdocumentos_templates PRIMARY KEY (id)
);

-- TableDocumentosTipalu: a student type for which a kind of document is available
CREATE TABLE tbdocumentos_tipalu (
	id           NUMBER(10) NOT NULL,
	cd_documento NUMBER(10),
	cd_tip_alu   NUMBER(10),
	CONSTRAINT pk_tbdocumentos_tipalu PRIMARY KEY (id)
);

-- TableGrupoDocumentos: a group of kinds of document
CREATE TABLE tbgrupo_documentos (
	cd_grupo_documento NUMBER(10) NOT NULL,
	descricao          VARCHAR2(255),
	publico            VARCHAR2(1),
	resumo             VARCHAR2(4000),
	sigla              VARCHAR2(30),
	cd_funcionario     NUMBER(10),
	CONSTRAINT pk_tbgrupo_documentos PRIMARY KEY (cd_grupo_documento)
);

-- TableModoEntrega: a delivery mode of documents
CREATE TABLE tbmodo_entrega (
	cd_modo_entrega        NUMBER(10) NOT NULL,
	descricao              VARCHAR2(255),
	disp_via_email         VARCHAR2(1),
	disp_upload_doc        VARCHAR2(1),
	acrescimo              NUMBER(12,2),
	desconto               NUMBER(12,2),
	entrega_papel          VARCHAR2(1),
	resumo                 VARCHAR2(4000),
	sigla                  VARCHAR2(30),
	tempo_entrega          NUMBER(10),
	id_taxa_modo_entrega   NUMBER(10),
	cd_situacao_requisicao NUMBER(10),
	CONSTRAINT pk_tbmodo_entrega PRIMARY KEY (cd_modo_entrega)
);

-- TableTaxaModoEntrega: a delivery fee: a percentage (modo "P") of the document value or a fixed value
CREATE TABLE tbtaxa_modo_entrega (
	id          NUMBER(10) NOT NULL,
	descricao   VARCHAR2(255),
	modo        VARCHAR2(1),
	ativo       VARCHAR2(1),
	percentagem NUMBER(7,2),
	valor       NUMBER(12,2),
	info_item   VARCHAR2(255),
	CONSTRAINT pk_tbtaxa_modo_entrega PRIMARY KEY (id)
);

-- TableTaxaUrgencia: an urgency fee: a percentage (modo "P") of the document value or a fixed value
CREATE TABLE tbtaxa_urgencia (
	id          NUMBER(10) NOT NULL,
	descricao   VARCHAR2(255),
	modo        VARCHAR2(1),
	ativo       VARCHAR2(1),
	percentagem NUMBER(7,2),
	valor       NUMBER(12,2),
	info_item   VARCHAR2(255),
	CONSTRAINT pk_tbtaxa_urgencia PRIMARY KEY (id)
);

-- TablePeriodosValidade: a validity period of a document
CREATE TABLE tbperiodos_validade (
	cd_periodo_validade NUMBER(10) NOT NULL,
	descricao           VARCHAR2(255),
	total_dias          NUMBER(10),
	CONSTRAINT pk_tbperiodos_validade PRIMARY KEY (cd_periodo_validade)
);

-- AssocGruposModoEntrega: a delivery mode allowed for a group of documents
CREATE TABLE assoc_grupos_modo_entrega (
	id_assoc_grupo_modo_entrega NUMBER(10) NOT NULL,
	cd_grupo_documento          NUMBER(10),
	cd_modo_entrega             NUMBER(10),
	CONSTRAINT pk_assoc_grupos_modo_entrega PRIMARY KEY (id_assoc_grupo_modo_entrega)
);

-- AssocGruposPeriodos: a validity period allowed for a group of documents
CREATE TABLE assoc_grupos_periodos (
	id_assoc_grupo_periodo NUMBER(10) NOT NULL,
	cd_grupo_documento     NUMBER(10),
	cd_periodo_validade    NUMBER(10),
	CONSTRAINT pk_assoc_grupos_periodos PRIMARY KEY (id_assoc_grupo_periodo)
);

-- TableSituacaoRequisicao: a situation of a request, with its notification settings
CREATE TABLE tbsituacao_requisicao (
	cd_situacao_requisicao NUMBER(10) NOT NULL,
	descricao              VARCHAR2(255),
	email_corpo            CLOB,
	notificar_aluno        VARCHAR2(1),
	notificar_funcionario  VARCHAR2(1),
	obriga_justificacao    VARCHAR2(1),
	permite_delegar        VARCHAR2(1),
	CONSTRAINT pk_tbsituacao_requisicao PRIMARY KEY (cd_situacao_requisicao)
);

-- ConfigDocumentos: the settings of document requests: row 1 is the general one, others belong to an institution
CREATE TABLE config_documentos (
	ID                        NUMBER(10) NOT NULL,
	expira_doc                VARCHAR2(1),
	nr_dias_expira            NUMBER(10),
	permite_alterar_valor_doc VARCHAR2(1),
	momento_gera_emol         NUMBER(10),
	cd_emolumento_taxas       NUMBER(10),
	modo_calc_tx_modo_entrega NUMBER(10),
	cd_emol_tx_modo_entrega   NUMBER(10),
	lim_doc_tx_modo_entrega   NUMBER(10),
	estados_permitem_cancelar VARCHAR2(100),
	emol_sep_taxas            VARCHAR2(1),
	CD_INSTITUICAO            NUMBER(10),
	CONSTRAINT pk_config_documentos PRIMARY KEY (ID)
);

-- Requerimento: a petition (requerimento) made by a student, candidate or teacher
CREATE TABLE requerimento (
	id_requerimento           NUMBER(10) NOT NULL,
	dt_requerimento           TIMESTAMP,
	perfil                    VARCHAR2(1),
	cd_perfil                 NUMBER(10),
	motivo                    VARCHAR2(4000),
	valor                     NUMBER(12,2),
	business_process_instance VARCHAR2(255),
	business_process_type     VARCHAR2(255),
	susp_act_insc             VARCHAR2(1),
	susp_act_insc_data        TIMESTAMP,
	susp_act_insc_user        VARCHAR2(100),
	id_workflow_instance      NUMBER(18),
	cd_docente                NUMBER(10),
	id_individuo              NUMBER(10),
	cd_funcionario            NUMBER(10),
	nr_conta                  NUMBER(10),
	cd_requerimento           NUMBER(10),
	cd_situacao               NUMBER(10),
	ROWID                     VARCHAR2(40) DEFAULT CAST(RANDOM_UUID() AS VARCHAR2(40)),
	CONSTRAINT pk_requerimento PRIMARY KEY (id_requerimento)
);

-- RequerimentoDocs: a document delivered (or due) with a petition
CREATE TABLE requerimento_docs (
	id_reqto_docs   NUMBER(10) NOT NULL,
	id_documento    NUMBER(18),
	id_requerimento NUMBER(10),
	id_tbreqto_docs NUMBER(10),
	CONSTRAINT pk_requerimento_docs PRIMARY KEY (id_reqto_docs)
);

-- RequerimentoObs: an observation written on a petition
CREATE TABLE requerimento_obs (
	id_reqto_obs    NUMBER(10) NOT NULL,
	data            TIMESTAMP,
	observacao      VARCHAR2(4000),
	publico         VARCHAR2(1),
	id_documento    NUMBER(18),
	id_requerimento NUMBER(10),
	cd_funcionario  NUMBER(10),
	CONSTRAINT pk_requerimento_obs PRIMARY KEY (id_reqto_obs)
);

-- HistAltSitReq: a change of situation of a petition: from, to, when and by whom
CREATE TABLE hist_alt_sit_req (
	id              NUMBER(10) NOT NULL,
	dt_alteracao    TIMESTAMP,
	cd_sit_ant      NUMBER(10),
	cd_sit_nova     NUMBER(10),
	id_requerimento NUMBER(10),
	cd_funcionario  NUMBER(10),
	cd_docente      NUMBER(10),
	cd_curso        NUMBER(10),
	cd_aluno        NUMBER(10),
	CONSTRAINT pk_hist_alt_sit_req PRIMARY KEY (id)
);

-- TableRequerimento: a kind of petition
CREATE TABLE tbrequerimento (
	cd_requerimento NUMBER(10) NOT NULL,
	ds_requerimento VARCHAR2(255),
	resumo          VARCHAR2(4000),
	susp_act_insc   VARCHAR2(1),
	activo          VARCHAR2(1),
	valor           NUMBER(12,2),
	limite_dias_pag NUMBER(10),
	id_template     NUMBER(18),
	instrucoes      VARCHAR2(4000),
	workflow_id     VARCHAR2(100),
	cd_emolume      NUMBER(10),
	cd_instituicao  NUMBER(10),
	cd_funcionario  NUMBER(10),
	CONSTRAINT pk_tbrequerimento PRIMARY KEY (cd_requerimento)
);

-- TableRequerimentoSit: a situation of a petition, with its notification settings
CREATE TABLE tbrequerimento_sit (
	cd_situacao           NUMBER(10) NOT NULL,
	ds_situacao           VARCHAR2(255),
	corpo_email           CLOB,
	notificar_aluno       VARCHAR2(1),
	notificar_funcionario VARCHAR2(1),
	permite_delegar       VARCHAR2(1),
	CONSTRAINT pk_tbrequerimento_sit PRIMARY KEY (cd_situacao)
);

-- TableRequerimentoDocs: a document to deliver with a kind of petition
CREATE TABLE tbrequerimento_docs (
	id_reqto_docs   NUMBER(10) NOT NULL,
	ds_documento    VARCHAR2(255),
	resumo          VARCHAR2(4000),
	obrigatorio     VARCHAR2(1),
	ativo           VARCHAR2(1),
	cd_requerimento NUMBER(10),
	CONSTRAINT pk_tbrequerimento_docs PRIMARY KEY (id_reqto_docs)
);

-- TableRequerimentoDisp: when and to whom (profile, school year, course) a kind of petition is available
CREATE TABLE tbrequerimento_disp (
	id_reqto_disp   NUMBER(10) NOT NULL,
	perfil          VARCHAR2(1),
	dt_inicio       DATE,
	dt_fim          DATE,
	min_ects_aprov  NUMBER(6,2),
	cd_requerimento NUMBER(10),
	cd_lectivo      VARCHAR2(6),
	cd_curso        NUMBER(10),
	CONSTRAINT pk_tbrequerimento_disp PRIMARY KEY (id_reqto_disp)
);

-- TableRequerimentoFunc: an employee who may take the petitions of a kind
CREATE TABLE tbrequerimento_func (
	id              NUMBER(10) NOT NULL,
	cd_funcionario  NUMBER(10),
	cd_requerimento NUMBER(10),
	CONSTRAINT pk_tbrequerimento_func PRIMARY KEY (id)
);

-- TableRequerimentoTipalu: a student type for which an availability of a kind of petition holds
CREATE TABLE tbrequerimento_tipalu (
	id_reqto_tipalu NUMBER(10) NOT NULL,
	id_reqto_disp   NUMBER(10),
	cd_tip_alu      NUMBER(10),
	CONSTRAINT pk_tbrequerimento_tipalu PRIMARY KEY (id_reqto_tipalu)
);

-- Alunos: a student: one person (Individuo) enrolled in one course
CREATE TABLE alunos (
	cd_curso     NUMBER(10) NOT NULL,
	cd_aluno     NUMBER(10) NOT NULL,
	id_aluno     NUMBER(10),
	id_individuo NUMBER(10),
	CONSTRAINT pk_alunos PRIMARY KEY (cd_curso, cd_aluno)
);

-- Cursos: a course
CREATE TABLE cursos (
	cd_curso     NUMBER(10) NOT NULL,
	nm_curso     VARCHAR2(255),
	cd_publico   VARCHAR2(1),
	cd_grau1     NUMBER(10),
	cd_grau2     NUMBER(10),
	cd_instituic NUMBER(10),
	CONSTRAINT pk_cursos PRIMARY KEY (cd_curso)
);

-- Histalun: a student's record for one school year
CREATE TABLE histalun (
	cd_curso        NUMBER(10) NOT NULL,
	cd_aluno        NUMBER(10) NOT NULL,
	cd_lectivo      VARCHAR2(6) NOT NULL,
	ciclo           NUMBER(2),
	cd_a_s_cur      VARCHAR2(10),
	dt_matric       DATE,
	cd_plano        NUMBER(10),
	id_plano_edicao NUMBER(10),
	CONSTRAINT pk_histalun PRIMARY KEY (cd_curso, cd_aluno, cd_lectivo)
);

-- HistPeriodos: a period (semester, year...) of a student's school year record
CREATE TABLE hist_periodos (
	id         NUMBER(10) NOT NULL,
	cd_periodo VARCHAR2(10),
	cd_curso   NUMBER(10),
	cd_aluno   NUMBER(10),
	cd_lectivo VARCHAR2(6),
	CONSTRAINT pk_hist_periodos PRIMARY KEY (id)
);

-- Tipaluno: a student type held by a student in a period
CREATE TABLE tipaluno (
	id_hist_periodo NUMBER(10) NOT NULL,
	cd_tip_alu      NUMBER(10) NOT NULL,
	CONSTRAINT pk_tipaluno PRIMARY KEY (id_hist_periodo, cd_tip_alu)
);

-- TableTipalu: a student type
CREATE TABLE tbtipalu (
	cd_tip_alu NUMBER(10) NOT NULL,
	ds_tip_alu VARCHAR2(255),
	CONSTRAINT pk_tbtipalu PRIMARY KEY (cd_tip_alu)
);

-- TableLectivo: a school year, coded like "201920"
CREATE TABLE tblectivo (
	cd_lectivo VARCHAR2(6) NOT NULL,
	dt_inicio  DATE,
	dt_fim     DATE,
	CONSTRAINT pk_tblectivo PRIMARY KEY (cd_lectivo)
);

-- TableGrausCurso: a degree (licenciatura, mestrado...) and its cycle
CREATE TABLE tbgraus_curso (
	cd_grau   NUMBER(10) NOT NULL,
	ds_grau   VARCHAR2(255),
	cd_activo VARCHAR2(1),
	ciclo     NUMBER(2),
	CONSTRAINT pk_tbgraus_curso PRIMARY KEY (cd_grau)
);

-- Planos: a study plan of a course
CREATE TABLE planos (
	cd_curso NUMBER(10) NOT NULL,
	cd_plano NUMBER(10) NOT NULL,
	nm_plano VARCHAR2(255),
	CONSTRAINT pk_planos PRIMARY KEY (cd_curso, cd_plano)
);

-- PlanoEdicao: an edition of a study plan
CREATE TABLE plano_edicao (
	id       NUMBER(10) NOT NULL,
	nome     VARCHAR2(255),
	cd_curso NUMBER(10),
	cd_plano NUMBER(10),
	CONSTRAINT pk_plano_edicao PRIMARY KEY (id)
);

-- Funcionarios: an employee (staff or teacher)
CREATE TABLE funcionarios (
	cd_funcionario NUMBER(10) NOT NULL,
	id_funcionario NUMBER(10),
	activo         VARCHAR2(1),
	docente        VARCHAR2(1),
	id_individuo   NUMBER(10),
	cd_instituicao NUMBER(10),
	CONSTRAINT pk_funcionarios PRIMARY KEY (cd_funcionario)
);

-- Candidatos: a candidate to a course in one school year
CREATE TABLE candidatos (
	cd_lectivo   VARCHAR2(6) NOT NULL,
	cd_candidato NUMBER(10) NOT NULL,
	id_candidato NUMBER(10),
	id_individuo NUMBER(10),
	CONSTRAINT pk_candidatos PRIMARY KEY (cd_lectivo, cd_candidato)
);

-- Contascorrentes: a current account, of a student or of an employee; estado "A" open (the usable one), "F" closed
CREATE TABLE contascorrentes (
	nr_conta       NUMBER(10) NOT NULL,
	cd_curso       NUMBER(10),
	cd_aluno       NUMBER(10),
	cd_funcionario NUMBER(10),
	estado         VARCHAR2(1) DEFAULT 'A',
	CONSTRAINT pk_contascorrentes PRIMARY KEY (nr_conta)
);

-- Itemscc: an item (debit) of a current account, tipoIdOrigem 3 with idOrigem = the request number marks a document request
CREATE TABLE itemscc (
	nr_conta       NUMBER(10) NOT NULL,
	item_conta     NUMBER(10) NOT NULL,
	ds_item        VARCHAR2(255),
	dt_vencimento  DATE,
	vl_total       NUMBER(12,2),
	vl_pago        NUMBER(12,2),
	cd_moeda       VARCHAR2(3),
	tipo_id_origem NUMBER(10),
	id_origem      NUMBER(10),
	anulado        VARCHAR2(1),
	id_ifinanceira NUMBER(10),
	cd_emolume     NUMBER(10),
	CONSTRAINT pk_itemscc PRIMARY KEY (nr_conta, item_conta)
);

-- Itemsprops: a property of a current-account item
CREATE TABLE itemsprops (
	id          NUMBER(10) NOT NULL,
	nr_conta    NUMBER(10),
	item_conta  NUMBER(10),
	propriedade VARCHAR2(100),
	valor       VARCHAR2(255),
	CONSTRAINT pk_itemsprops PRIMARY KEY (id)
);

-- TableEmolume: an emolument (a kind of fee) and its value
CREATE TABLE tbemolume (
	cd_emolume     NUMBER(10) NOT NULL,
	ds_emolume     VARCHAR2(255),
	cd_publico     VARCHAR2(1),
	activo         VARCHAR2(1),
	valor          NUMBER(12,2),
	id_ifinanceira NUMBER(10),
	CONSTRAINT pk_tbemolume PRIMARY KEY (cd_emolume)
);

-- Ifinanceira: a financial institution that collects fees
CREATE TABLE ifinanceira (
	id_ifinanceira NUMBER(10) NOT NULL,
	ds_ifinanceira VARCHAR2(255),
	CONSTRAINT pk_ifinanceira PRIMARY KEY (id_ifinanceira)
);

-- AssociacaoIfIs: the link of a financial institution to a teaching institution
CREATE TABLE associacao_if_is (
	id             NUMBER(10) NOT NULL,
	id_ifinanceira NUMBER(10),
	cd_instituic   NUMBER(10),
	CONSTRAINT pk_associacao_if_is PRIMARY KEY (id)
);

-- Individuo: a person
CREATE TABLE individuo (
	id_individuo NUMBER(10) NOT NULL,
	nome         VARCHAR2(255),
	nm_completo  VARCHAR2(255),
	email        VARCHAR2(255),
	email_inst   VARCHAR2(255),
	CONSTRAINT pk_individuo PRIMARY KEY (id_individuo)
);

-- TableInstituic: a teaching institution
CREATE TABLE tbinstituic (
	cd_instituic NUMBER(10) NOT NULL,
	ds_instituic VARCHAR2(255),
	ds_inst_abr  VARCHAR2(50),
	cd_publico   VARCHAR2(1),
	CONSTRAINT pk_tbinstituic PRIMARY KEY (cd_instituic)
);

-- Sigesalerts: an alert that a row of a table changed: the table name and the row's ROWID
CREATE TABLE sigesalerts (
	id         NUMBER(10) NOT NULL,
	tablename  VARCHAR2(100),
	tablerowid VARCHAR2(40),
	dt_alert   TIMESTAMP,
	CONSTRAINT pk_sigesalerts PRIMARY KEY (id)
);

-- Multibanco references of current-account items (read by the alert's SQL, no entity)
CREATE TABLE referencias (
	nr_conta       NUMBER(10) NOT NULL,
	id_ifinanceira NUMBER(10) NOT NULL,
	nr_referencia  NUMBER(10) NOT NULL,
	entidade       VARCHAR2(10),
	referencia_fmt VARCHAR2(20),
	CONSTRAINT pk_referencias PRIMARY KEY (nr_conta, id_ifinanceira, nr_referencia)
);

CREATE TABLE referencia_itemscc (
	nr_conta       NUMBER(10) NOT NULL,
	id_ifinanceira NUMBER(10) NOT NULL,
	item_conta     NUMBER(10) NOT NULL,
	nr_referencia  NUMBER(10) NOT NULL,
	CONSTRAINT pk_referencia_itemscc PRIMARY KEY (nr_conta, id_ifinanceira, item_conta, nr_referencia)
);

-- Ids of new records (seqhilo: 10 ids per value)
CREATE SEQUENCE hibernate_sequence START WITH 1000;

-- Oracle schema-qualified names of the given SQL
CREATE SCHEMA documentos;

CREATE SCHEMA cse;

CREATE SYNONYM documentos.t_assoc_grupos_modo_entrega FOR PUBLIC.assoc_grupos_modo_entrega;

CREATE SYNONYM documentos.t_tbdocumentos_funcionarios FOR PUBLIC.tbdocumentos_funcionarios;

CREATE SYNONYM documentos.t_tbrequerimento_func FOR PUBLIC.tbrequerimento_func;

CREATE SYNONYM documentos.t_requisicao_documentos FOR PUBLIC.requisicao_documentos;

CREATE SYNONYM documentos.t_requerimento FOR PUBLIC.requerimento;

CREATE SYNONYM cse.t_cursos FOR PUBLIC.cursos;

-- The anonymous access to a request: a token and pin sent by mail, valid until a date
CREATE TABLE consulta_documento_token (
	token          VARCHAR2(64) NOT NULL,
	pin            VARCHAR2(10) NOT NULL,
	nr_requisicao  NUMBER(10) NOT NULL,
	dt_expiracao   TIMESTAMP NOT NULL,
	CONSTRAINT pk_consulta_documento_token PRIMARY KEY (token)
);

-- The document repository of the host
CREATE TABLE DIF_DOCUMENTOS (
	ID             NUMBER(18) NOT NULL,
	NAME           VARCHAR2(255),
	FILE_NAME      VARCHAR2(255),
	DESCRIPTION    VARCHAR2(4000),
	MIME_TYPE      VARCHAR2(100),
	ENTITY_ID      VARCHAR2(255),
	BYTES          BLOB,
	CREATION_DATE  TIMESTAMP,
	CONSTRAINT pk_dif_documentos PRIMARY KEY (ID)
);

-- The SIGES alert triggers: a change of a request's or a petition's situation writes a sigesalerts row
CREATE SEQUENCE sigesalerts_seq START WITH 1;

CREATE TRIGGER trg_alerta_requisicao AFTER UPDATE ON requisicao_documentos FOR EACH ROW CALL "pt.bratevex.siges.alertas.SigesAlertsTrigger";

CREATE TRIGGER trg_alerta_requerimento AFTER UPDATE ON requerimento FOR EACH ROW CALL "pt.bratevex.siges.alertas.SigesAlertsTrigger";

-- Oracle package functions of the given SQL
CREATE SCHEMA calc;

CREATE SCHEMA manu_cse;

CREATE SCHEMA manu_cxa;

CREATE ALIAS calc.lect_formatado FOR "pt.bratevex.siges.model.storedprocs.SIGESStoredProcedures.lectFormatado";

CREATE ALIAS manu_cse.last_lectivo FOR "pt.bratevex.siges.model.storedprocs.SIGESStoredProcedures.lastLectivo";

CREATE ALIAS manu_cxa.desc_moeda FOR "pt.bratevex.siges.model.storedprocs.SIGESStoredProcedures.descMoeda";

-- Reference rows: the general configuration of document requests (documents expire 30 days after
-- issue, fees are debited when the request is made, requests awaiting issue or validation may be cancelled)
INSERT INTO config_documentos (ID, CD_INSTITUICAO, expira_doc, nr_dias_expira, permite_alterar_valor_doc, momento_gera_emol,
	cd_emolumento_taxas, modo_calc_tx_modo_entrega, cd_emol_tx_modo_entrega, lim_doc_tx_modo_entrega, estados_permitem_cancelar, emol_sep_taxas)
VALUES (1, NULL, 'S', 30, 'N', 1, NULL, 1, NULL, NULL, '1,3,', 'N');

-- Reference rows: the situations of a document request (the rules use these codes as constants)
INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (1, 'Aguarda emissão', '<p>A requisição n.º ${req.numberRequisicao?c} (${req.tableDocumentos.titulo}) aguarda emissão.</p>', 'N', 'S', 'N', 'S');

INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (2, 'Aguarda pagamento', '<p>A requisição n.º ${req.numberRequisicao?c} (${req.tableDocumentos.titulo}) aguarda pagamento.<#if temRefMb == "true"> Entidade ${ENTIDADE}, referência ${REFERENCIA_MB}, valor ${VALOR_DESC_REFMB}.</#if></p>', 'S', 'N', 'N', 'S');

INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (3, 'Aguarda validação', '<p>A requisição n.º ${req.numberRequisicao?c} (${req.tableDocumentos.titulo}) aguarda validação.</p>', 'N', 'S', 'N', 'S');

INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (4, 'Inválido', '<p>A requisição n.º ${req.numberRequisicao?c} (${req.tableDocumentos.titulo}) foi considerada inválida.</p>', 'S', 'N', 'S', 'N');

INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (5, 'Cancelado', '<p>A requisição n.º ${req.numberRequisicao?c} (${req.tableDocumentos.titulo}) foi cancelada.</p>', 'S', 'N', 'N', 'N');

INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (6, 'Concluído', '<p>A requisição n.º ${req.numberRequisicao?c} (${req.tableDocumentos.titulo}) está concluída.<#if documentLink?has_content> O documento pode ser descarregado em <a href="${documentLink}">${documentLink}</a>.</#if></p>', 'S', 'N', 'N', 'N');

INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (7, 'Aguarda certificação', NULL, 'N', 'N', 'N', 'S');

INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (11, 'Validado - aguarda validação total do pedido', NULL, 'N', 'N', 'N', 'S');

INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (12, 'Aguarda certificação - pedido de assinatura efetuado', NULL, 'N', 'N', 'N', 'S');

INSERT INTO tbsituacao_requisicao (cd_situacao_requisicao, descricao, email_corpo, notificar_aluno, notificar_funcionario, obriga_justificacao, permite_delegar)
VALUES (13, 'Aguarda certificação - pedido de assinatura recusado', '<p>A requisição n.º ${req.numberRequisicao?c} (${req.tableDocumentos.titulo}) tem o pedido de assinatura recusado.</p>', 'N', 'S', 'S', 'S');

-- Reference rows: the situations of a petition
INSERT INTO tbrequerimento_sit (cd_situacao, ds_situacao, corpo_email, notificar_aluno, notificar_funcionario, permite_delegar)
VALUES (1, 'Submetido', '<p>O requerimento n.º ${req.idRequerimento?c} (${req.tableRequerimento.descRequerimento}) foi submetido.</p>', 'N', 'S', 'S');

INSERT INTO tbrequerimento_sit (cd_situacao, ds_situacao, corpo_email, notificar_aluno, notificar_funcionario, permite_delegar)
VALUES (2, 'Aguarda pagamento', '<p>O requerimento n.º ${req.idRequerimento?c} (${req.tableRequerimento.descRequerimento}) aguarda pagamento.</p>', 'S', 'N', 'S');

INSERT INTO tbrequerimento_sit (cd_situacao, ds_situacao, corpo_email, notificar_aluno, notificar_funcionario, permite_delegar)
VALUES (3, 'Em processamento', '<p>O requerimento n.º ${req.idRequerimento?c} (${req.tableRequerimento.descRequerimento}) está em processamento.</p>', 'S', 'N', 'S');

INSERT INTO tbrequerimento_sit (cd_situacao, ds_situacao, corpo_email, notificar_aluno, notificar_funcionario, permite_delegar)
VALUES (4, 'Inválido', '<p>O requerimento n.º ${req.idRequerimento?c} (${req.tableRequerimento.descRequerimento}) foi considerado inválido e pode ser ressubmetido.</p>', 'S', 'N', 'N');

INSERT INTO tbrequerimento_sit (cd_situacao, ds_situacao, corpo_email, notificar_aluno, notificar_funcionario, permite_delegar)
VALUES (5, 'Deferido', '<p>O requerimento n.º ${req.idRequerimento?c} (${req.tableRequerimento.descRequerimento}) foi deferido.</p>', 'S', 'N', 'N');

INSERT INTO tbrequerimento_sit (cd_situacao, ds_situacao, corpo_email, notificar_aluno, notificar_funcionario, permite_delegar)
VALUES (6, 'Indeferido', '<p>O requerimento n.º ${req.idRequerimento?c} (${req.tableRequerimento.descRequerimento}) foi indeferido.</p>', 'S', 'N', 'N');

INSERT INTO tbrequerimento_sit (cd_situacao, ds_situacao, corpo_email, notificar_aluno, notificar_funcionario, permite_delegar)
VALUES (7, 'Cancelado', '<p>O requerimento n.º ${req.idRequerimento?c} (${req.tableRequerimento.descRequerimento}) foi cancelado.</p>', 'N', 'S', 'N');
