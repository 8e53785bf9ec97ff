/*
 * Stand-in for outside code (the SIGES student-records model, not available):
 * IDocumentosServiceDirectory, with only the data sets the module calls.
 */
package pt.bratevex.siges.model;

import pt.bratevex.dif.model.dataset.IDataSet;
import pt.bratevex.siges.model.data.documentos.AssocGruposModoEntrega;
import pt.bratevex.siges.model.data.documentos.AssocGruposPeriodos;
import pt.bratevex.siges.model.data.documentos.ConfigDocumentos;
import pt.bratevex.siges.model.data.documentos.HistAltSitDoc;
import pt.bratevex.siges.model.data.documentos.HistAltSitReq;
import pt.bratevex.siges.model.data.documentos.PedidoRequisicoes;
import pt.bratevex.siges.model.data.documentos.Requerimento;
import pt.bratevex.siges.model.data.documentos.RequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.RequerimentoObs;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentos;
import pt.bratevex.siges.model.data.documentos.RequisicaoDocumentosObs;
import pt.bratevex.siges.model.data.documentos.TableDocumentos;
import pt.bratevex.siges.model.data.documentos.TableDocumentosFuncionarios;
import pt.bratevex.siges.model.data.documentos.TableGrupoDocumentos;
import pt.bratevex.siges.model.data.documentos.TableModoEntrega;
import pt.bratevex.siges.model.data.documentos.TablePeriodosValidade;
import pt.bratevex.siges.model.data.documentos.TableRequerimento;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoDisp;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoDocs;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoFunc;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoSit;
import pt.bratevex.siges.model.data.documentos.TableRequerimentoTipalu;
import pt.bratevex.siges.model.data.documentos.TableSituacaoRequisicao;
import pt.bratevex.siges.model.data.documentos.TableTaxaModoEntrega;
import pt.bratevex.siges.model.data.documentos.TableTaxaUrgencia;

/**
 * The data sets of the documents and petitions (DOCUMENTOS) area.
 */
public interface IDocumentosServiceDirectory {

	IDataSet<RequisicaoDocumentos> getRequisicaoDocumentosDataSet();

	IDataSet<RequisicaoDocumentosObs> getRequisicaoDocumentosObsDataSet();

	IDataSet<PedidoRequisicoes> getPedidoRequisicoesDataSet();

	IDataSet<HistAltSitDoc> getHistAltSitDocDataSet();

	IDataSet<TableDocumentos> getTableDocumentosDataSet();

	IDataSet<TableDocumentosFuncionarios> getTableDocumentosFuncionariosDataSet();

	IDataSet<TableSituacaoRequisicao> getTableSituacaoRequisicaoDataSet();

	IDataSet<TableModoEntrega> getTableModoEntregaDataSet();

	IDataSet<TableTaxaModoEntrega> getTableTaxaModoEntregaDataSet();

	IDataSet<TableTaxaUrgencia> getTableTaxaUrgenciaDataSet();

	IDataSet<TablePeriodosValidade> getTablePeriodosValidadeDataSet();

	IDataSet<TableGrupoDocumentos> getTableGrupoDocumentosDataSet();

	IDataSet<AssocGruposModoEntrega> getAssocGruposModoEntregaDataSet();

	IDataSet<AssocGruposPeriodos> getAssocGruposPeriodosDataSet();

	IDataSet<ConfigDocumentos> getConfigDocumentosDataSet();

	IDataSet<Requerimento> getRequerimentoDataSet();

	IDataSet<RequerimentoDocs> getRequerimentoDocsDataSet();

	IDataSet<RequerimentoObs> getRequerimentoObsDataSet();

	IDataSet<HistAltSitReq> getHistAltSitReqDataSet();

	IDataSet<TableRequerimento> getTableRequerimentoDataSet();

	IDataSet<TableRequerimentoSit> getTableRequerimentoSitDataSet();

	IDataSet<TableRequerimentoDocs> getTableRequerimentoDocsDataSet();

	IDataSet<TableRequerimentoDisp> getTableRequerimentoDispDataSet();

	IDataSet<TableRequerimentoTipalu> getTableRequerimentoTipaluDataSet();

	IDataSet<TableRequerimentoFunc> getTableRequerimentoFuncDataSet();
}
