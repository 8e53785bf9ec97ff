-- Data of the order wizard (issue 4): two students of course 10 (Eva without a current account, Filipe with a
-- closed one), priced documents in two groups, delivery modes (one with a fee) and an urgency fee
INSERT INTO individuo (id_individuo, nome, nm_completo, email) VALUES (4001, 'Eva Lopes', 'Eva Maria Lopes', 'eva@example.org');
INSERT INTO individuo (id_individuo, nome, nm_completo, email) VALUES (4002, 'Filipe Mota', 'Filipe Mota', 'filipe@example.org');
INSERT INTO alunos (cd_curso, cd_aluno, id_aluno, id_individuo) VALUES (10, 4001, 4001, 4001);
INSERT INTO alunos (cd_curso, cd_aluno, id_aluno, id_individuo) VALUES (10, 4002, 4002, 4002);
INSERT INTO histalun (cd_curso, cd_aluno, cd_lectivo, ciclo) VALUES (10, 4001, '202627', 1);
INSERT INTO histalun (cd_curso, cd_aluno, cd_lectivo, ciclo) VALUES (10, 4002, '202627', 1);
INSERT INTO contascorrentes (nr_conta, cd_curso, cd_aluno, estado) VALUES (4002, 10, 4002, 'F');
INSERT INTO tbemolume (cd_emolume, ds_emolume, cd_publico, activo, valor) VALUES (4001, 'Certificado', 'S', 'S', 15.00);
INSERT INTO tbemolume (cd_emolume, ds_emolume, cd_publico, activo, valor) VALUES (4002, 'Diploma', 'S', 'S', 25.00);
INSERT INTO tbgrupo_documentos (cd_grupo_documento, descricao, publico) VALUES (4001, 'Certificados', 'S');
INSERT INTO tbgrupo_documentos (cd_grupo_documento, descricao, publico) VALUES (4002, 'Diplomas', 'S');
INSERT INTO tbdocumentos (cd_documento, titulo, cd_grupo, cd_emolumento, publico, permite_urgencia, tipo_cobranca, cd_instituicao) VALUES (4001, 'Certificado de habilitações', 4001, 4001, 'S', 'S', 'F', 1);
INSERT INTO tbdocumentos (cd_documento, titulo, cd_grupo, cd_emolumento, publico, permite_urgencia, tipo_cobranca, cd_instituicao) VALUES (4002, 'Diploma de curso', 4002, 4002, 'S', 'N', 'F', 1);
INSERT INTO tbtaxa_modo_entrega (id, descricao, modo, ativo, valor) VALUES (4001, 'Portes de correio', 'V', 'S', 3.00);
INSERT INTO tbmodo_entrega (cd_modo_entrega, descricao, disp_via_email, id_taxa_modo_entrega) VALUES (4001, 'Correio registado', 'N', 4001);
INSERT INTO tbmodo_entrega (cd_modo_entrega, descricao, disp_via_email) VALUES (4002, 'Levantamento nos serviços', 'S');
INSERT INTO assoc_grupos_modo_entrega (id_assoc_grupo_modo_entrega, cd_grupo_documento, cd_modo_entrega) VALUES (4001, 4001, 4001);
INSERT INTO assoc_grupos_modo_entrega (id_assoc_grupo_modo_entrega, cd_grupo_documento, cd_modo_entrega) VALUES (4002, 4001, 4002);
INSERT INTO assoc_grupos_modo_entrega (id_assoc_grupo_modo_entrega, cd_grupo_documento, cd_modo_entrega) VALUES (4003, 4002, 4002);
INSERT INTO tbtaxa_urgencia (id, descricao, modo, ativo, percentagem, info_item) VALUES (4001, 'Urgência', 'P', 'S', 50, 'Urgência (50%)');
INSERT INTO tbperiodos_validade (cd_periodo_validade, descricao, total_dias) VALUES (4001, 'Seis meses', 180);
INSERT INTO assoc_grupos_periodos (id_assoc_grupo_periodo, cd_grupo_documento, cd_periodo_validade) VALUES (4001, 4001, 4001);
-- A document whose group has no delivery modes, and delivery mode 2, offered for such documents
INSERT INTO tbgrupo_documentos (cd_grupo_documento, descricao, publico) VALUES (4003, 'Cartas', 'S');
INSERT INTO tbdocumentos (cd_documento, titulo, cd_grupo, cd_emolumento, publico, permite_urgencia, tipo_cobranca, cd_instituicao) VALUES (4003, 'Carta de curso', 4003, 4002, 'S', 'N', 'F', 1);
INSERT INTO tbmodo_entrega (cd_modo_entrega, descricao, disp_via_email) VALUES (2, 'Entrega ao balcão', 'N');
