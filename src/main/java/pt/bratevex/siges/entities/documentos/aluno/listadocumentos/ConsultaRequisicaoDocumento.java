/*
 * Stage showing the detail of one document requisition and letting the user mail an anonymous
 * access notice for it. execute redirects to PesquisaDocumentos when there is no requisition
 * number or when a student user asks for a requisition tied to another individual. Otherwise it
 * prefills the mail body and a one-month duration. Getters feed the view with permissions,
 * duration options and cached payment references. The sendMailNotificacao AJAX handler turns the
 * chosen duration into an expiry date and asks the documentos rules to send the message.
 * numberRequisicao and getRequisicaoDocumento are inherited from the parent stage.
 */
package pt.bratevex.siges.entities.documentos.aluno.listadocumentos;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.hibernate.HibernateException;

import pt.bratevex.dif.dem.CallbackType;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.parameter.Parameter;
import pt.bratevex.dif.dem.annotations.presentation.OnAJAX;
import pt.bratevex.dif.dem.annotations.siges.InjectAluno;
import pt.bratevex.dif.dem.annotations.stage.Callback;
import pt.bratevex.dif.dem.annotations.stage.Execute;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.exception.InternalFrameworkException;
import pt.bratevex.dif.exception.security.IdentityManagerException;
import pt.bratevex.dif.model.dataset.DataSetException;
import pt.bratevex.dif.model.sql.GenericBeanAttributes;
import pt.bratevex.dif.model.sql.SQLDataSet;
import pt.bratevex.dif.presentation.views.jsp.taglibs.objects.beans.Option;
import pt.bratevex.dif.rules.exceptions.MissingContextException;
import pt.bratevex.dif.rules.exceptions.TooManyContextParamsException;
import pt.bratevex.dif.rules.exceptions.rules.RuleGroupException;
import pt.bratevex.siges.SIGESException;
import pt.bratevex.siges.entities.documentos.comum.AbstractDetalheReqDocumento;
import pt.bratevex.siges.model.data.documentos.PedidoRequisicoes;
import pt.bratevex.siges.users.AlunoUser;
import pt.bratevex.siges.users.preferences.NetpaPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferences;
import pt.bratevex.siges.users.preferences.NetpaUserPreferencesException;
import pt.bratevex.utils.config.ConfigurationException;

@StageDefinition(name="Detalhe Requisição Documento", service="PesquisaDocumentosService")
@View(target="documentosnet/aluno/documentos/consultaRequisicaoDocumento.jsp")
@Callback(CallbackType.OFF)
public class ConsultaRequisicaoDocumento extends AbstractDetalheReqDocumento {

	@InjectAluno
	protected AlunoUser aluno;
	
	/**
	 * Holds the name of a PeriodosDuracaoConsulta constant; it is read back by
	 * sendMailNotificacao.
	 */
	@Parameter(constraints="required")
	protected String duracaoConsulta;
	@Parameter
	protected String mailBody;
	@Parameter(constraints="required,email")
	protected String mailDestinatario;
	
	/**
	 * Filled on the first call to getReferencias and reused on later calls.
	 */
	private List<ReferenciaMb> listaDeReferencias = null;

	
	/**
	 * One payment reference row for the view: an entity and reference pair read from the rules'
	 * SQL result.
	 */
	public class ReferenciaMb {
		private String entidade;
		private String referencia;
		
		public String getEntidade() {
			return entidade;
		}
		public void setEntidade(String entidade) {
			this.entidade = entidade;
		}
		public String getReferencia() {
			return referencia;
		}
		public void setReferencia(String referencia) {
			this.referencia = referencia;
		}
	}
	
	@Execute
	public void execute() throws TooManyContextParamsException, 
								 MissingContextException, 
								 RuleGroupException, 
								 HibernateException, 
								 IdentityManagerException, 
								 InternalFrameworkException, 
								 NetpaUserPreferencesException, 
								 DataSetException, 
								 SIGESException, 
								 ConfigurationException {

		// Without a requisition number there is nothing to show, so the user goes back to the
		// search stage.
		if (this.numberRequisicao==null) {
			
			context.redirectTo(PesquisaDocumentos.class.getSimpleName());
			
		} else {
			
			NetpaPreferences netpaPreferences = NetpaUserPreferences.getUserPreferences(context);
			
			// Se é um aluno a consultar os dados, verifica se a requisicao é dele
			if (netpaPreferences.isAluno() && aluno!=null && aluno.getAluno()!=null) {
				
				PedidoRequisicoes pedidoRequisicoes = siges.getDocumentos().getPedidoRequisicoesDataSet().query()
						.equals(PedidoRequisicoes.FK().requisicaoDocumentoses().NUMBERREQUISICAO(), numberRequisicao.toString() ).singleValue();
				
				// Redirects when the requisition is not found, has no individual, or belongs to an
				// individual other than the student's.
				if ( (pedidoRequisicoes==null ) || 
						(pedidoRequisicoes.getIndividuoId()==null) || 
						(!aluno.getAluno().getIndividuoId().equals(pedidoRequisicoes.getIndividuoId())) ) {
							
					context.redirectTo(PesquisaDocumentos.class.getSimpleName());
				}
				
			}
			
			// Prefills the mail text from the rules' template for this requisition and defaults
			// the duration to one month.
			mailBody = getDocumentosRules().getMensagemEmailNotificacaoAnonimo(numberRequisicao).getResult();
			duracaoConsulta = PeriodosDuracaoConsulta.UM_MES.name();
			
		}
		
		// Clears errors recorded for the two required mail fields (keys in lowercase), so the page
		// is not rendered with those errors.
		this.errors.getAllParameterErrors().remove("duracaoconsulta");
		this.errors.getAllParameterErrors().remove("maildestinatario");
		
	}
	
	public boolean getCanDescarregarFicheiro() throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		
		return getDocumentosRules().canRequerenteDescarregarFicheiro(getRequisicaoDocumento());
		
	}
	
	public boolean getDispDocViaEmail() throws DataSetException {
		
		boolean permite = false;
		
		// No delivery mode gives false; otherwise the result is true only when its dispViaEmail
		// value equals "S".
		if (getRequisicaoDocumento().getTableModoEntrega()!=  null) 
			permite = getRequisicaoDocumento().getTableModoEntrega().getDispViaEmail().equals("S") ;
		
		return permite;
	}
	
	public boolean getIsPremiumVersion() throws TooManyContextParamsException, MissingContextException, DataSetException, RuleGroupException {
		
		return getDocumentosRules().isPremiumVersion();
		
	}
	
	public List<Option<String>> getPeriodosDuracaoConsulta() {
		
		List<Option<String>> list = new ArrayList<Option<String>>();
		
		// Each option uses the constant name as its value and the message under that same name as
		// its label, listed week, two weeks, month.
		list.add(new Option(PeriodosDuracaoConsulta.UMA_SEMANA.name(), messages.get(PeriodosDuracaoConsulta.UMA_SEMANA.name())));
		list.add(new Option(PeriodosDuracaoConsulta.DUAS_SEMANAS.name(), messages.get(PeriodosDuracaoConsulta.DUAS_SEMANAS.name())));
		list.add(new Option(PeriodosDuracaoConsulta.UM_MES.name(), messages.get(PeriodosDuracaoConsulta.UM_MES.name())));
		
		return list;
		
	}
	
	public List<ReferenciaMb> getReferencias() throws HibernateException, IdentityManagerException, InternalFrameworkException, MissingContextException, NetpaUserPreferencesException, TooManyContextParamsException, DataSetException, RuleGroupException, SIGESException {
		
		// Computed once per stage instance; an empty result is cached too and returned as is.
		if (listaDeReferencias==null) {
			
			listaDeReferencias = new ArrayList<ReferenciaMb>();
			Long idPedido = getRequisicaoDocumento().getPedidoRequisicoes().getIdPedido();
			
			// Queries references by the requisition's order id and number, reading the columns
			// entidade and referencia_mb from each row.
			SQLDataSet dataSet = getDocumentosRules().getReferenciasMBPedidoAndRequisicao(idPedido, numberRequisicao).getResult();
			for (GenericBeanAttributes genericBean : dataSet.query().asList()) {
				ReferenciaMb referenciaMb = new ReferenciaMb();
				referenciaMb.setEntidade(genericBean.getAttributeAsString("entidade"));
				referenciaMb.setReferencia(genericBean.getAttributeAsString("referencia_mb"));
						
				listaDeReferencias.add(referenciaMb);
			}
		}
		
		return listaDeReferencias;
		
	}
	
	@OnAJAX("sendMailNotificacao")
	public String sendMailNotificacao() throws ConfigurationException {
		
		// Stays "failure" unless the rules report success; a caught rule exception also returns
		// "failure".
		String result = "failure"; 
		
		try {
			
			String messageDuracaoConsulta = "";
			Calendar dataExpiracao = Calendar.getInstance();
			
			// UMA_SEMANA adds 7 days, DUAS_SEMANAS 14, and any other value, including null, 30.
			// For example, DUAS_SEMANAS chosen on the 20th of a 30-day month expires on the 4th of
			// the next month.
			if ( PeriodosDuracaoConsulta.UMA_SEMANA.name().equals(duracaoConsulta)) {
				
				messageDuracaoConsulta = messages.get(PeriodosDuracaoConsulta.UMA_SEMANA.name());
				dataExpiracao.add(Calendar.DAY_OF_MONTH, 7);
				
			} else if ( PeriodosDuracaoConsulta.DUAS_SEMANAS.name().equals(duracaoConsulta)) {
				
				messageDuracaoConsulta = messages.get(PeriodosDuracaoConsulta.DUAS_SEMANAS.name());				
				dataExpiracao.add(Calendar.DAY_OF_MONTH, 14);
				
			} else {
				
				messageDuracaoConsulta = messages.get(PeriodosDuracaoConsulta.UM_MES.name());
				dataExpiracao.add(Calendar.DAY_OF_MONTH, 30);
				
			}
			
			// Sends the requisition number, the subject from messages, the recipient, the duration
			// label and the computed expiry date.
			if ( getDocumentosRules().enviarNotificacaoAnonimo(numberRequisicao, messages.get("mailSubject"), this.mailDestinatario, messageDuracaoConsulta, dataExpiracao.getTime()).isSuccess() )
				
				result = "success";
			
		} catch (TooManyContextParamsException e) {
			e.printStackTrace();
		} catch (MissingContextException e) {
			e.printStackTrace();
		} catch (RuleGroupException e) {
			e.printStackTrace();
		}
		
		return result;
		
	}
	
}
