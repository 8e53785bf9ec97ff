/*
 * Defines the delivery-address step of the document-request wizard, shown by its JSP view. Its
 * submit does no processing and returns null, so the step adds no logic beyond the shared base
 * behaviour.
 */
package pt.bratevex.siges.entities.documentos.aluno.pedidodocumentos;

import pt.bratevex.dif.controller.interfaces.IDIFContext;
import pt.bratevex.dif.dem.annotations.entities.StageDefinition;
import pt.bratevex.dif.dem.annotations.stage.View;
import pt.bratevex.dif.dem.objects.ViewObject;

@StageDefinition(
		name = "Morada Entrega",
		service = "PedidoDocumentosService"
)
@View (target = "documentosnet/aluno/documentos/pedidoMorada.jsp")
public class PedidoDocumentosMorada extends AbstractPedidoDocumentos{

	
	@Override
	protected ViewObject wizardStepSubmit(IDIFContext context, int currentStep) throws Exception {
		return null;
	}

}
